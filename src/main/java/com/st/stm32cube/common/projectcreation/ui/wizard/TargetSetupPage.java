/*
 * Wizard page that shows the target selector and forwards every target query to its own
 * TargetSetup. It adds the page title, the selector's control and the completion rule.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.ITargetSelectorAdapter;

import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page showing the contributed target selector.
 */
public class TargetSetupPage extends WizardPage implements ITargetSetupPage {

  /**
   * Holds the selector and the selected target; this page only delegates to it.
   */
  private final TargetSetup targetSetup = new TargetSetup();

  public TargetSetupPage() {
    super("Target Selection"); //$NON-NLS-1$
    setTitle("Target Selection");
    setDescription("Select the MCU, board or example of the new project");
  }

  @Override
  public void createControl(Composite parent) {
    // The selector builds its own control and is given the wizard.
    setControl(getTargetSelector().createControl(parent, getWizard()));
  }

  @Override
  public boolean isPageComplete() {
    // Next and Finish stay disabled until the selector reports a target name.
    return getSelectedTargetName() != null;
  }

  @Override
  public ITargetSelectorAdapter getTargetSelector() {
    return targetSetup.getTargetSelector();
  }

  @Override
  public String getSelectedTargetName() {
    return targetSetup.getSelectedTargetName();
  }

  @Override
  public String getSelectedTargetCpn() {
    return targetSetup.getSelectedTargetCpn();
  }

  @Override
  public Set<CpuCoreEnum> getSelectedTargetCpuCores() {
    return targetSetup.getSelectedTargetCpuCores();
  }

  @Override
  public boolean setSelectedTarget(String targetName) {
    return targetSetup.setSelectedTarget(targetName);
  }
}
