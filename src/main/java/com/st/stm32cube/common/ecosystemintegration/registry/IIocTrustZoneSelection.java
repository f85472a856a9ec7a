package com.st.stm32cube.common.ecosystemintegration.registry;

import java.util.List;

/**
 * TrustZone contexts chosen for the new project.
 */
public interface IIocTrustZoneSelection {

  /**
   * Names of the chosen contexts, such as "Secure" and "NonSecure".
   */
  List<String> getContexts();
}
