package com.st.stm32cube.common.projectcreation.ui.wizard;

/**
 * Project creation wizard made of a target setup page, a project setup page and a firmware setup
 * page; a wizard without one of them returns null for it.
 */
public interface ISTM32ProjectWizard {

  ITargetSetupPage getTargetSetupPage();

  IProjectSetupPage getProjectSetupPage();

  IFirmwareSetupPage getFirmwareSetupPage();
}
