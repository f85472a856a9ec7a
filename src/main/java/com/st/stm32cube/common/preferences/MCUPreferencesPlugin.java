package com.st.stm32cube.common.preferences;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;

import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;

/**
 * Access to the images of the bundle.
 */
public class MCUPreferencesPlugin {

  private MCUPreferencesPlugin() {
  }

  /**
   * The image at that bundle-relative path, or null when it is not found.
   */
  public static ImageDescriptor getImageDescriptor(String path) {
    return ResourceLocator.imageDescriptorFromBundle(MCUProjectCreationPlugin.getUniqueIdentifier(), path).orElse(null);
  }
}
