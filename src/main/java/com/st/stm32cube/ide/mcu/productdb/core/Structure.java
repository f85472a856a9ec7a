package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Map;

/**
 * A project structure: the sub-projects of a target, some referencing another.
 */
public class Structure {

  private final String id;
  private final Map<String, String> projects;

  /**
   * @param projects insertion-ordered: sub-project name to the name of the sub-project it
   *          references, or null
   */
  public Structure(String id, Map<String, String> projects) {
    this.id = id;
    this.projects = projects;
  }

  public String getId() {
    return id;
  }

  /**
   * Sub-project name to the name of the sub-project it references (null when none), in structure
   * order.
   */
  public Map<String, String> getProjects() {
    return projects;
  }
}
