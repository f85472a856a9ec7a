package com.st.stm32cube.common.projectcreation.ui.wizard;

/**
 * Project setup page of a project created from a target, without .ioc file or example flow.
 */
public class ProjectSetupPage extends ProjectSetupPageAbstract {

  @Override
  public boolean isIocImportFlow() {
    return false;
  }

  @Override
  public boolean isExampleImportFlow() {
    return false;
  }
}
