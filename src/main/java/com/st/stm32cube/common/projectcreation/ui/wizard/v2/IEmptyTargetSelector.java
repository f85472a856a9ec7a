/*
 * Reports the chosen target name, or null while nothing is selected.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

public interface IEmptyTargetSelector {

    String getSelectedTarget();
}
