package com.st.stm32cube.common.projectcreation.ui.registry;

import com.st.stm32cube.common.projectcreation.ui.wizard.v2.IEmptyProjectSetupPage;

import org.eclipse.jface.wizard.IWizard;

/**
 * Hooks run on the project creation wizard. Both wizard hooks return false by default, so an
 * implementer overrides only the one it needs.
 */
public interface IMCUProjectCreationProcessOperationProvider {
	/**
	 * Custom operation on the wizard before the project creation
	 * @param wizard
	 *			wizard to update
	 * @return true in case of success, false otherwise
	 */
	public default boolean doProjectCreationProcessOperation(IWizard wizard) {
		// When this is not overridden, the default reports failure.
		return false;
	}

	/**
	 * custom operation on the wizard before the project creation
	 * @param page
	 *			new emptyProjectSetupPage
	 * @return true in case of success, false otherwise
	 */
	public default boolean doProjectCreationProcessOperation(IEmptyProjectSetupPage page) {
		return false;
	}
	
	/**
	 * check if the input string is valid
	 * @param input
	 * @return true if input is valid, false otherwise
	 */
	public boolean isValid(String input);
	
	/**
	 * check if IOC file generation is required
	 * 
	 * @return true if the generation of IOC file is required, false otherwise
	 */
	public boolean isIocGenerationRequired();
}
