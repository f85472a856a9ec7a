package com.st.stm32cube.common.projectcreation.ui.wizard;

/**
 * STM32 project from an existing .ioc file: the target comes from the file, so the wizard starts
 * at the project page.
 */
public class STM32ProjectFromIocWizard extends STM32ProjectWizardAbstract {

  private final ITargetSetupPage targetSetup = new TargetSetup();
  private final IProjectSetupPage projectSetupPage = new ProjectSetupPage() {
    @Override
    public boolean isIocImportFlow() {
      return true;
    }
  };
  private final IFirmwareSetupPage firmwareSetupPage = new FirmwareSetupPage();

  public STM32ProjectFromIocWizard() {
    setWindowTitle("STM32 Project from an Existing .ioc File");
  }

  @Override
  public ITargetSetupPage getTargetSetupPage() {
    return targetSetup;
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
