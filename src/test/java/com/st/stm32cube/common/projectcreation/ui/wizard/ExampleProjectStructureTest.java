/*
 * Checks how the wizard's inner ExampleProjectStructure reads a copied example folder. dotProject
 * creates empty .project files in sub-folders. The tests expect the shortest such folder as root,
 * every other project folder listed, RemoteSystemsTempFiles left out, and null results when only
 * that folder exists.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.st.stm32cube.common.projectcreation.ui.tests.WizardTestSupport;

import java.io.File;
import java.util.Set;

import org.junit.Test;

/**
 * Root and project folders of a copied example.
 */
public class ExampleProjectStructureTest {

    /**
     * Creates folder/path/.project with its missing parents and returns the folder holding it,
     * e.g. Dual/CM4 gives <example>/Dual/CM4.
     */
    private static File dotProject(File folder, String path) throws Exception {
        File file = new File(folder, path + "/.project");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file.getParentFile();
    }

    private static STM32ProjectWizardAbstract.ExampleProjectStructure structure(File folder) throws Exception {
        // Built on the UI thread through ui(); as an inner class it needs an enclosing
        // STM32ProjectWizard instance.
        return WizardTestSupport.ui(() -> new STM32ProjectWizard().new ExampleProjectStructure(folder.getPath()));
    }

    @Test
    public void rootIsTheShortestProjectFolder() throws Exception {
        File example = WizardTestSupport.newFolder();
        File cm4 = dotProject(example, "Dual/CM4");
        File root = dotProject(example, "Dual");
        File cm7 = dotProject(example, "Dual/CM7");
        dotProject(example, "Dual/RemoteSystemsTempFiles");
        STM32ProjectWizardAbstract.ExampleProjectStructure structure = structure(example);
        // Dual is shorter than Dual/CM4 and Dual/CM7, so it is the root, compared as an absolute
        // File.
        assertEquals(root.getAbsoluteFile(), structure.getRootProjectDirectory());
        assertEquals(Set.of(root, cm4, cm7), structure.getProjectDirectories());
        assertEquals(3, structure.getDotprojectFiles().size());
    }

    @Test
    public void noProjectFileGivesNoRoot() throws Exception {
        File example = WizardTestSupport.newFolder();
        dotProject(example, "RemoteSystemsTempFiles");
        STM32ProjectWizardAbstract.ExampleProjectStructure structure = structure(example);
        assertNull(structure.getRootProjectDirectory());
        // With only RemoteSystemsTempFiles present, both getters give null rather than empty
        // values.
        assertNull(structure.getProjectDirectories());
    }
}
