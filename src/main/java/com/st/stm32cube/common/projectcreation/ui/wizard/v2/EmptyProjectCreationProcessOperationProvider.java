/*
 * Creates the empty project for the page's name and location: Inc and Src folders with a main
 * source at the root, then the same layout in each sub-folder. The sub-folders come from the
 * project structure, else from the TrustZone contexts, else from the CPU cores. The whole process
 * returns false on the first CoreException. The provider never matches an STM32 wizard target and
 * asks for no .ioc generation.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureNatureAbstract;
import com.st.stm32cube.common.projectcreation.ui.registry.IMCUProjectCreationProcessOperationProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Creates the empty project that the Empty Project wizard describes: the main source of its
 * language, and one sub-folder per structure project, TrustZone context or core when asked for.
 */
public class EmptyProjectCreationProcessOperationProvider implements IMCUProjectCreationProcessOperationProvider {

  /**
   * A main function that loops forever; it is written into every Src folder this provider creates.
   */
  static final String MAIN_SOURCE = "int main(void)\n{\n  /* Loop forever */\n  for(;;);\n}\n"; //$NON-NLS-1$

  @Override
  public boolean doProjectCreationProcessOperation(IEmptyProjectSetupPage page) {
    try {
      final IProject project = ProjectUtilities.getProject(page.getProjectLocation(), page.getProjectName());
      // main.cpp only for C++; C and a null language both give main.c.
      final String mainFile = ProjectLanguageEnum.CPP.equals(page.getProjectLanguage()) ? "main.cpp" : "main.c"; //$NON-NLS-1$ //$NON-NLS-2$
      // The root gets its own sources before any sub-folder is created.
      createSources(project, mainFile);
      for (String subFolder : getSubFolders(page)) {
        final IFolder folder = project.getFolder(subFolder);
        folder.create(true, true, null);
        createSources(folder, mainFile);
      }
      return true;
    } catch (CoreException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      return false;
    }
  }

  /**
   * The active structure projects, else the TrustZone contexts when TrustZone is enabled, else the
   * cores when multi-CPU is enabled.
   */
  private static Set<String> getSubFolders(IEmptyProjectSetupPage page) {
    // Insertion order is kept and duplicate names are dropped, so two sources of the same name
    // give one folder.
    final Set<String> subFolders = new LinkedHashSet<>();
    final IProjectStructure projectStructure = page.getProjectStructureObject();
    // A project structure takes precedence even when TrustZone or multi-CPU is enabled.
    if (projectStructure != null) {
      for (ProjectStructureNatureAbstract structureProject : projectStructure.getActiveProjects()) {
        subFolders.add(structureProject.getName());
      }
    } else if (Boolean.FALSE.equals(page.isTrustZoneDisabled())) {
      subFolders.addAll(page.getIIocTrustZoneSelection().getContexts());
    } else if (Boolean.FALSE.equals(page.isMultiCpuDisabled())) {
      // One folder per core short name; two CPUs with the same core share one folder.
      for (Cpu cpu : page.getTargetObject().getCpus()) {
        subFolders.add(cpu.getCpuCore().getShortName());
      }
    }
    return subFolders;
  }

  private static void createSources(IContainer container, String mainFile) throws CoreException {
    container.getFolder(new Path("Inc")).create(true, true, null); //$NON-NLS-1$
    final IFolder srcFolder = container.getFolder(new Path("Src")); //$NON-NLS-1$
    srcFolder.create(true, true, null);
    // The source bytes are UTF-8 encoded.
    srcFolder.getFile(mainFile).create(new ByteArrayInputStream(MAIN_SOURCE.getBytes(StandardCharsets.UTF_8)), true, null);
  }

  /**
   * This provider serves the Empty Project wizard only: no STM32 project wizard target selects it.
   */
  @Override
  public boolean isValid(String input) {
    return false;
  }

  @Override
  public boolean isIocGenerationRequired() {
    return false;
  }
}
