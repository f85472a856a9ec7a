package com.st.stm32cube.common.projectcreation.ui.registry;

import com.st.stm32cube.common.projectcreation.ui.wizard.IProjectSetupPage;
import com.st.stm32cube.common.projectcreation.ui.wizard.MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract;

import org.eclipse.swt.widgets.Composite;

/**
 * Contributes an options group to the project setup page.
 */
public interface IMCUProjectCreationWizardProjectOptionsGroupProvider {

  /**
   * @return true when the group applies to that target
   */
  boolean isValid(String targetName);

  MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract getOptionsGroupComposite(IProjectSetupPage page, Composite parent);
}
