package com.st.stm32cube.common.projectcreation.ui.projectStructure;

import java.util.List;

/**
 * Shows the sub-projects of the target's project structure and which of them are chosen.
 */
public interface IProjectStructureComposite {

  /**
   * Id of the shown structure; null when the target has none.
   */
  String getID();

  /**
   * Names of the chosen sub-projects, in structure order.
   */
  List<String> getSelectedProject();

  /**
   * Chooses every sub-project again.
   */
  void reset();

  /**
   * True while the composite and its group are shown.
   */
  boolean getVisible();
}
