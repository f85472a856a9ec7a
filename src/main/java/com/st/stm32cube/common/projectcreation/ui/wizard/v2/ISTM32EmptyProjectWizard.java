/*
 * Wizard contract exposing the selected target name and its set of CPU cores.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.Set;

public interface ISTM32EmptyProjectWizard {
  String getSelectedTargetName();
  Set<CpuCoreEnum> getSelectedTargetCpuCores();
}
