package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;

/**
 * A target: an MCU or a board.
 */
public interface ITargetObject {

  /**
   * The MCU itself, or the MCU of a board.
   */
  Mcu getMcu();

  Collection<Cpu> getCpus();
}
