package com.st.stm32cube.common.projectcreation.ui.registry;

import com.st.stm32cube.common.projectcreation.ui.wizard.STM32ProjectWizardAbstract.ExampleProjectStructure;

import org.eclipse.jface.wizard.IWizard;

/**
 * Imports the copied example projects in place of the Eclipse smart import.
 */
public interface IMCUExampleImportProcessOperationProvider {

  /**
   * @return true when this provider imports the examples of that target
   */
  boolean isValid(String targetName);

  /**
   * @return true in case of success, false otherwise
   */
  boolean doExampleImportProcessOperation(IWizard wizard, ExampleProjectStructure exampleProjectStructure);
}
