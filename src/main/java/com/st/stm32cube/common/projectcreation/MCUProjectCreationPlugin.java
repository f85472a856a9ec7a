package com.st.stm32cube.common.projectcreation;

/**
 * Identity of the project creation plug-in.
 */
public class MCUProjectCreationPlugin {

  private static final String PLUGIN_ID = "com.st.stm32cube.common.projectcreation.ui"; //$NON-NLS-1$

  private MCUProjectCreationPlugin() {
  }

  /**
   * The bundle's symbolic name.
   */
  public static String getUniqueIdentifier() {
    return PLUGIN_ID;
  }
}
