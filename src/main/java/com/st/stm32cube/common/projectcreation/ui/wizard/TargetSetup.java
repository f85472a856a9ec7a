/*
 * Answers target queries by reading the target selector's current choice and looking that name up
 * in the product database. Nothing is cached except the selector, so every call reflects the
 * present selection.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.ecosystemintegration.ui.core.MCUEcoSystemIntegrationUiHelper;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.ITargetSelectorAdapter;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.TargetObjectAbstract;

import java.util.HashSet;
import java.util.Set;

/**
 * Target of the new project, held by the contributed target selector. Used as it is when the
 * selector is not shown (the target then comes from an .ioc file), and by TargetSetupPage.
 */
public class TargetSetup implements ITargetSetupPage {

  /**
   * Obtained once per instance from the helper and used for every later query.
   */
  private final ITargetSelectorAdapter targetSelector = MCUEcoSystemIntegrationUiHelper.getTargetSelector();

  @Override
  public ITargetSelectorAdapter getTargetSelector() {
    return targetSelector;
  }

  @Override
  public String getSelectedTargetName() {
    return targetSelector.getSelectedTarget();
  }

  @Override
  public String getSelectedTargetCpn() {
    final ITargetObject target = MCUProductDbResources.getInstance().getTarget(getSelectedTargetName());
    // Only a TargetObjectAbstract has a reference name; an unknown name, no selection or another
    // target type gives null.
    return (target instanceof TargetObjectAbstract) ? ((TargetObjectAbstract) target).getRefName() : null;
  }

  @Override
  public Set<CpuCoreEnum> getSelectedTargetCpuCores() {
    // A new set on each call, so two CPUs of the same core give a single entry.
    final Set<CpuCoreEnum> cpuCores = new HashSet<>();
    final ITargetObject target = MCUProductDbResources.getInstance().getTarget(getSelectedTargetName());
    if (target != null) {
      for (Cpu cpu : target.getCpus()) {
        cpuCores.add(cpu.getCpuCore());
      }
    }
    return cpuCores;
  }

  @Override
  public boolean setSelectedTarget(String targetName) {
    return targetSelector.setSelectedTarget(targetName);
  }
}
