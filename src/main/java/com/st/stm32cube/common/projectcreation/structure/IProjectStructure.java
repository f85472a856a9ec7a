package com.st.stm32cube.common.projectcreation.structure;

import java.util.Set;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocProjectStructureSelection;

/**
 * A project structure with the sub-projects chosen on the setup page.
 */
public interface IProjectStructure {

  /**
   * The chosen sub-projects, in structure order.
   */
  Set<ProjectStructureNatureAbstract> getActiveProjects();

  IIocProjectStructureSelection getProjectStructureSelection();
}
