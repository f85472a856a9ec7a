package com.st.stm32cube.common.projectcreation.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Firmware package, repository and library copy mode of the new project.
 */
public interface IFirmwareSetupPage extends IWizardPage {

  String getFirmwareRepository();

  String getFirmwareName();

  String getFirmwareVersion();

  /**
   * Null when no custom firmware repository is used.
   */
  String getCustomFirmwareRepository();

  Integer getLibraryCopyModeId();

  /**
   * Refreshes the library copy modes offered by the .ioc generator.
   */
  void setLibraryCopyModes();

  /**
   * Takes the firmware values of an .ioc file; null values keep the current ones.
   */
  void forceFirmwareSetupDataUpdate(String firmwareName, String firmwareVersion, String customFirmwareRepository);
}
