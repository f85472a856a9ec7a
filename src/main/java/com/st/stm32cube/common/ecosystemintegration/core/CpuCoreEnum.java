package com.st.stm32cube.common.ecosystemintegration.core;

import java.util.Set;

/**
 * The Arm cores of the supported targets.
 */
public enum CpuCoreEnum {
  ARM_CORTEX_M0("CM0", false), //$NON-NLS-1$
  ARM_CORTEX_M0PLUS("CM0+", false), //$NON-NLS-1$
  ARM_CORTEX_M3("CM3", false), //$NON-NLS-1$
  ARM_CORTEX_M4("CM4", false), //$NON-NLS-1$
  ARM_CORTEX_M7("CM7", false), //$NON-NLS-1$
  ARM_CORTEX_M33("CM33", true), //$NON-NLS-1$
  ARM_CORTEX_M55("CM55", true), //$NON-NLS-1$
  ARM_CORTEX_A7("CA7", false), //$NON-NLS-1$
  ARM_CORTEX_A35("CA35", true); //$NON-NLS-1$

  private final String shortName;
  private final boolean trustZoneSupported;

  private CpuCoreEnum(String shortName, boolean trustZoneSupported) {
    this.shortName = shortName;
    this.trustZoneSupported = trustZoneSupported;
  }

  /**
   * Short name such as "CM4", "CM0+" or "CA35".
   */
  public String getShortName() {
    return shortName;
  }

  /**
   * True for the Armv8-M and Armv8-A cores.
   */
  public boolean isTrustZoneSupported() {
    return trustZoneSupported;
  }

  /**
   * True when the set holds more than one core type; false for null.
   */
  public static boolean isMultiCpuDisablingSupported(Set<CpuCoreEnum> cores) {
    return cores != null && cores.size() > 1;
  }

  /**
   * The core of that short name, or null when unknown.
   */
  public static CpuCoreEnum fromShortName(String shortName) {
    for (CpuCoreEnum core : values()) {
      if (core.shortName.equals(shortName)) {
        return core;
      }
    }
    return null;
  }
}
