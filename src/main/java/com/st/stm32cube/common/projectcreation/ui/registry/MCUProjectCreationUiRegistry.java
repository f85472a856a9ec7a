/*
 * Reads every contribution to the projectCreation extension point of this plug-in once, on the
 * first getInstance call. It instantiates each element's class and files it into one of four
 * provider sets, chosen by the element name. The sets are filled only in the constructor and the
 * instance is kept, so contributions are never read again. Callers reach the providers through the
 * four getters.
 */
package com.st.stm32cube.common.projectcreation.ui.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Providers contributed to the extension point projectCreation of this plug-in, read once.
 */
public class MCUProjectCreationUiRegistry {

  /**
   * Full id of the extension point: the plug-in's unique identifier followed by .projectCreation;
   * the constructor reads contributions from this id only.
   */
  public static final String EXTENSION_POINT_ID = MCUProjectCreationPlugin.getUniqueIdentifier() + ".projectCreation"; //$NON-NLS-1$

  /**
   * Created by the first getInstance call and returned by every later one.
   */
  private static MCUProjectCreationUiRegistry instance;

  /**
   * Filled only by the constructor; a HashSet keeps one provider per distinct object, as their
   * equals decides.
   */
  private final Set<IMCUProjectCreationProcessOperationProvider> projectCreationProcessOperationProviderSet = new HashSet<>();
  private final Set<IMCUExampleImportProcessOperationProvider> exampleImportProcessOperationProviderSet = new HashSet<>();
  private final Set<IMCUProjectCreationWizardProjectOptionsGroupProvider> projectSetupProjectOptionsGroupProviderSet = new HashSet<>();
  private final Set<IMCUProjectSetupTargetAdapterProvider> projectSetupTargetAdapterProviderSet = new HashSet<>();

  private MCUProjectCreationUiRegistry() {
    for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
      try {
        // The class attribute is instantiated before the element name is checked, so an element
        // with an unknown name is still created and then dropped by the default branch.
        Object provider = element.createExecutableExtension("class"); //$NON-NLS-1$
        switch (element.getName()) {
          case "projectCreationProcessOperation": //$NON-NLS-1$
            // A class that does not implement the interface of its element name throws
            // ClassCastException here and is handled like a failed creation below.
            projectCreationProcessOperationProviderSet.add((IMCUProjectCreationProcessOperationProvider) provider);
            break;
          case "exampleImportProcessOperation": //$NON-NLS-1$
            exampleImportProcessOperationProviderSet.add((IMCUExampleImportProcessOperationProvider) provider);
            break;
          case "projectOptionsGroup": //$NON-NLS-1$
            projectSetupProjectOptionsGroupProviderSet.add((IMCUProjectCreationWizardProjectOptionsGroupProvider) provider);
            break;
          case "targetAdapter": //$NON-NLS-1$
            projectSetupTargetAdapterProviderSet.add((IMCUProjectSetupTargetAdapterProvider) provider);
            break;
          default:
            break;
        }
      } catch (CoreException | ClassCastException e) {
        // Only the failing element is skipped; the loop goes on, so one bad contribution leaves
        // the others registered.
        MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      }
    }
  }

  /**
   * Synchronized so that concurrent first calls read the extension registry once and share one
   * instance.
   */
  public static synchronized MCUProjectCreationUiRegistry getInstance() {
    if (instance == null) {
      instance = new MCUProjectCreationUiRegistry();
    }
    return instance;
  }

  /**
   * Returns the registry's own set, so a change made through it is seen by every later caller.
   */
  public Set<IMCUProjectCreationProcessOperationProvider> getProjectCreationProcessOperationProviderSet() {
    return projectCreationProcessOperationProviderSet;
  }

  public Set<IMCUExampleImportProcessOperationProvider> getExampleImportProcessOperationProviderSet() {
    return exampleImportProcessOperationProviderSet;
  }

  public Set<IMCUProjectCreationWizardProjectOptionsGroupProvider> getProjectSetupProjectOptionsGroupProviderSet() {
    return projectSetupProjectOptionsGroupProviderSet;
  }

  public Set<IMCUProjectSetupTargetAdapterProvider> getProjectSetuptargetAdapterProviderSet() {
    return projectSetupTargetAdapterProviderSet;
  }
}
