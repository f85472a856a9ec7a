/*
 * Builds a workspace-side project structure from the product data in two steps: getStructure finds
 * the structure of an id by scanning every supported MCU, then createProjectStructureFromFields
 * makes one nature per sub-project, links each to the sub-project its entry names, and keeps the
 * ones whose names were passed. The active set and the selection both follow the structure's
 * order, not the order of the given names, and both are built once and returned as they are on
 * every call.
 */
package com.st.stm32cube.common.projectcreation.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocProjectStructureSelection;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Structure;

/**
 * Builds project structures from the structures of the product data.
 */
public class ProjectStructureCreationFactory {

  private ProjectStructureCreationFactory() {
  }

  /**
   * The structure of that id among the supported MCUs, or null.
   */
  public static Structure getStructure(String id) {
    // The first MCU holding a structure of that id wins; an MCU whose structure list is null is
    // skipped.
    for (Mcu mcu : MCUProductDbResources.getInstance().getSupportedMcus()) {
      if (mcu.getStructures() != null) {
        for (Structure structure : mcu.getStructures()) {
          if (structure.getId().equals(id)) {
            return structure;
          }
        }
      }
    }
    return null;
  }

  /**
   * The structure of that id with the sub-projects of those names active; null for an unknown id.
   */
  public static IProjectStructure createProjectStructureFromFields(String id, String[] names) {
    Structure structure = getStructure(id);
    if (structure == null) {
      return null;
    }
    // Every nature is created before any link is set, so an entry may reference a sub-project
    // listed after it; a value naming no key leaves the reference null, since the map lookup gives
    // null.
    Map<String, ProjectStructureNatureAbstract> natures = new LinkedHashMap<>();
    for (String projectName : structure.getProjects().keySet()) {
      natures.put(projectName, new ProjectStructureNature(projectName));
    }
    for (Map.Entry<String, String> project : structure.getProjects().entrySet()) {
      if (project.getValue() != null) {
        natures.get(project.getKey()).setProjectRef(natures.get(project.getValue()));
      }
    }
    // Names are matched by equality in structure order: with projects A, B, C and names {"C", "A",
    // "X"}, the result is A then C, X is ignored, and a repeated name adds nothing more.
    List<String> selectedNames = Arrays.asList(names);
    Set<ProjectStructureNatureAbstract> activeProjects = new LinkedHashSet<>();
    List<String> activeNames = new ArrayList<>();
    for (ProjectStructureNatureAbstract nature : natures.values()) {
      if (selectedNames.contains(nature.getName())) {
        activeProjects.add(nature);
        activeNames.add(nature.getName());
      }
    }
    // Both getters hand back the lists built here, so the selection's names and the active set
    // always agree in content and order.
    IIocProjectStructureSelection selection = new IIocProjectStructureSelection() {
      @Override
      public String getStructureId() {
        return structure.getId();
      }

      @Override
      public List<String> getSelectedProjects() {
        return activeNames;
      }
    };
    return new IProjectStructure() {
      @Override
      public Set<ProjectStructureNatureAbstract> getActiveProjects() {
        return activeProjects;
      }

      @Override
      public IIocProjectStructureSelection getProjectStructureSelection() {
        return selection;
      }
    };
  }

  private static class ProjectStructureNature extends ProjectStructureNatureAbstract {
    ProjectStructureNature(String name) {
      super(name);
    }
  }
}
