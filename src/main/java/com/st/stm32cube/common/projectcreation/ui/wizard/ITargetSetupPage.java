package com.st.stm32cube.common.projectcreation.ui.wizard;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.ITargetSelectorAdapter;

import java.util.Set;

/**
 * Holds the target of the new project and the selector that picks it.
 */
public interface ITargetSetupPage {

  ITargetSelectorAdapter getTargetSelector();

  /**
   * Name of the selected MCU or board; null while nothing is selected.
   */
  String getSelectedTargetName();

  /**
   * Commercial part number of the selected target.
   */
  String getSelectedTargetCpn();

  /**
   * Cores of the selected target; empty while nothing is selected.
   */
  Set<CpuCoreEnum> getSelectedTargetCpuCores();

  /**
   * Selects the target of that name.
   * @return false when the product data has no such target
   */
  boolean setSelectedTarget(String targetName);
}
