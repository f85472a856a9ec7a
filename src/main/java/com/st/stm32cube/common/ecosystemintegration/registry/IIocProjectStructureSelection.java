package com.st.stm32cube.common.ecosystemintegration.registry;

import java.util.List;

/**
 * The project structure chosen on the setup page.
 */
public interface IIocProjectStructureSelection {

  String getStructureId();

  /**
   * The chosen sub-projects, in structure order.
   */
  List<String> getSelectedProjects();
}
