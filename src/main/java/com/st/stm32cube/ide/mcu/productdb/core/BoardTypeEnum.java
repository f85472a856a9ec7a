package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * Board types; toString() gives the label of the Type combo.
 */
public enum BoardTypeEnum {
  DISCOVERY("Discovery Kit"), //$NON-NLS-1$
  EVAL("Evaluation Board"), //$NON-NLS-1$
  NUCLEO32("Nucleo-32"), //$NON-NLS-1$
  NUCLEO64("Nucleo-64"), //$NON-NLS-1$
  NUCLEO144("Nucleo-144"); //$NON-NLS-1$

  private final String label;

  private BoardTypeEnum(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
