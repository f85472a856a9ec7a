package com.st.stm32cube.common.ecosystemintegration.ui.registry;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocProjectStructureSelection;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

/**
 * Editor of .ioc files, which generates the code of their project.
 */
public interface IIocEditorAdapter extends IEditorPart {

  /**
   * Generates the code of the project from the edited .ioc file.
   * @return true in case of success, false otherwise
   */
  boolean generate(IProject project, boolean isExampleProject, IIocProjectStructureSelection projectStructureSelection);
}
