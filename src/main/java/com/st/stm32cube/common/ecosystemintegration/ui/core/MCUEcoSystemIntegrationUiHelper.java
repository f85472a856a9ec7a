package com.st.stm32cube.common.ecosystemintegration.ui.core;

import com.st.stm32cube.common.ecosystemintegration.core.MCUEcoSystemIntegrationHelper;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.IIocEditorAdapter;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.ITargetSelectorAdapter;

import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Reaches the user interface parts of the device configuration tool.
 */
public class MCUEcoSystemIntegrationUiHelper {

  /**
   * Folder that holds an example's Eclipse projects, for each example format this IDE imports.
   */
  private static final List<String> SUPPORTED_IDES_ON_EXAMPLE_IMPORT = List.of("Eclipse"); //$NON-NLS-1$

  private MCUEcoSystemIntegrationUiHelper() {
  }

  /**
   * @return the active editor of the active page when it is an .ioc editor, null otherwise
   */
  public static IIocEditorAdapter getActiveIocEditor() {
    final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    final IWorkbenchPage page = (window == null) ? null : window.getActivePage();
    final IEditorPart editor = (page == null) ? null : page.getActiveEditor();
    return (editor instanceof IIocEditorAdapter) ? (IIocEditorAdapter) editor : null;
  }

  public static IdeDescriptor getIdeDescriptor() {
    return () -> SUPPORTED_IDES_ON_EXAMPLE_IMPORT;
  }

  /**
   * @return a new instance of the contributed target selector, null when none is contributed
   */
  public static ITargetSelectorAdapter getTargetSelector() {
    return (ITargetSelectorAdapter) MCUEcoSystemIntegrationHelper.createContribution("targetSelector"); //$NON-NLS-1$
  }

  /**
   * What this IDE is able to do with the device configuration tool.
   */
  public interface IdeDescriptor {
    List<String> getSupportedIDEsOnExampleImport();
  }
}
