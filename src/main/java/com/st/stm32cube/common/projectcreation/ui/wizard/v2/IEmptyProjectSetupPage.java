/*
 * Setup page contract that also reports the name of the selected target.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.common.projectcreation.ui.wizard.IProjectSetupPage;

public interface IEmptyProjectSetupPage extends IProjectSetupPage {

    String getSelectedTargetName();
}
