package com.st.stm32cube.common.projectcreation.ui.wizard;

/**
 * STM32 project wizard: target, project and firmware pages; Finish generates the .ioc file and
 * the code, or imports the picked example.
 */
public class STM32ProjectWizard extends STM32ProjectWizardAbstract {

  private final ITargetSetupPage targetSetupPage = new TargetSetupPage();
  private final IProjectSetupPage projectSetupPage = new ProjectSetupPage();
  private final IFirmwareSetupPage firmwareSetupPage = new FirmwareSetupPage();

  public STM32ProjectWizard() {
    setWindowTitle("STM32 Project");
  }

  @Override
  public ITargetSetupPage getTargetSetupPage() {
    return targetSetupPage;
  }

  @Override
  public IProjectSetupPage getProjectSetupPage() {
    return projectSetupPage;
  }

  @Override
  public IFirmwareSetupPage getFirmwareSetupPage() {
    return firmwareSetupPage;
  }
}
