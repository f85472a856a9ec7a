package com.st.stm32cube.common.ecosystemintegration.core;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocGenerator;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reaches the device configuration tool contributed to the extension point ecosystemIntegration.
 */
public class MCUEcoSystemIntegrationHelper {

  public static final String EXTENSION_POINT_ID = MCUProjectCreationPlugin.getUniqueIdentifier() + ".ecosystemIntegration"; //$NON-NLS-1$

  private static IIocGenerator iocGenerator;

  private MCUEcoSystemIntegrationHelper() {
  }

  /**
   * @return the contributed .ioc generator, null when none is contributed
   */
  public static synchronized IIocGenerator getIocGenerator() {
    if (iocGenerator == null) {
      iocGenerator = (IIocGenerator) createContribution("iocGenerator"); //$NON-NLS-1$
    }
    return iocGenerator;
  }

  /**
   * @return a new instance of the first class contributed under that element name, null when none
   */
  public static Object createContribution(String elementName) {
    for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
      if (element.getName().equals(elementName)) {
        try {
          return element.createExecutableExtension("class"); //$NON-NLS-1$
        } catch (CoreException e) {
          MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
        }
      }
    }
    return null;
  }
}
