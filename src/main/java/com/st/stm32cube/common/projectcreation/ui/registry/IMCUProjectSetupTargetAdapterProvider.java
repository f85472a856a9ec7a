package com.st.stm32cube.common.projectcreation.ui.registry;

/**
 * Decides which targets offer TrustZone on the project setup page, in place of their cores.
 */
public interface IMCUProjectSetupTargetAdapterProvider {

  boolean isTrustZoneSupported(String targetName);
}
