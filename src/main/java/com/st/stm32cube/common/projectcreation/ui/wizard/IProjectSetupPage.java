package com.st.stm32cube.common.projectcreation.ui.wizard;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocTrustZoneSelection;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Project setup page: name, location, language and target options of the new project.
 */
public interface IProjectSetupPage extends IWizardPage {

  /**
   * Project name as entered.
   */
  String getProjectName();

  /**
   * Project location; null means the workspace default location.
   */
  String getProjectLocation();

  ProjectLanguageEnum getProjectLanguage();

  /**
   * Path of the .ioc file to import; null outside the .ioc import flow.
   */
  String getIocFile();

  MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract getProjectSetupOptionComposite();

  /**
   * Null when TrustZone does not apply to the target.
   */
  Boolean isTrustZoneDisabled();

  /**
   * Null when multi-CPU does not apply to the target.
   */
  Boolean isMultiCpuDisabled();

  /**
   * Null when the target has no project structure.
   */
  IProjectStructure getProjectStructureObject();

  ITargetObject getTargetObject();

  IIocTrustZoneSelection getIIocTrustZoneSelection();

  boolean isIocImportFlow();

  boolean isExampleImportFlow();

  /**
   * Validates the page inputs and updates its completion state.
   */
  void checkPage();
}
