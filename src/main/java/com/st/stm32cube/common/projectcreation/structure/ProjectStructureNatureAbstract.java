package com.st.stm32cube.common.projectcreation.structure;

/**
 * One sub-project of a project structure.
 */
public abstract class ProjectStructureNatureAbstract {

  private final String name;
  private ProjectStructureNatureAbstract projectRef;

  protected ProjectStructureNatureAbstract(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * The sub-project this one references, or null when none.
   */
  public ProjectStructureNatureAbstract getProjectRef() {
    return projectRef;
  }

  void setProjectRef(ProjectStructureNatureAbstract projectRef) {
    this.projectRef = projectRef;
  }
}
