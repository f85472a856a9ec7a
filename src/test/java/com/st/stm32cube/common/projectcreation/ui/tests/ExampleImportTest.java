/*
 * Builds a temporary firmware repository of example projects, points the wizard at it through a
 * system property, and drives the Example Selector tab from picking an example to importing it.
 * Each example folder holds a minimal Eclipse .project and a main.c per project. The tests check
 * which examples are listed, that the project name is locked, that sub-projects land in nested
 * folders, that an existing project can be removed and replaced, and that a missing firmware
 * package stops the import. setUp and tearDown set and clear the property around every test.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import static com.st.stm32cube.common.projectcreation.ui.tests.WizardTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.common.projectcreation.ui.UiMessages;
import com.st.stm32cube.common.projectcreation.ui.wizard.FirmwareSetupPage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Example import through the STM32 Project wizard, from a firmware repository made for the test.
 */
public class ExampleImportTest {

    private WizardDialog dialog;
    private File repository;

    /**
     * Builds <package>/Projects/<board>/Examples/Demo/<name>/Eclipse; the project named like the
     * example goes in that folder, and every other project goes in a subfolder named by what
     * follows the example name and one separator, e.g. "Dual_Core_CM4" with name "Dual_Core" (9
     * chars) gives substring(10), "CM4". A project name shorter than the example name plus one
     * character makes substring throw.
     */
    private void example(String firmwarePackage, String board, String name, String... projects) throws Exception {
        File eclipse = new File(repository, firmwarePackage + "/Projects/" + board + "/Examples/Demo/" + name + "/Eclipse");
        for (String project : projects) {
            File folder = project.equals(name) ? eclipse : new File(eclipse, project.substring(name.length() + 1));
            folder.mkdirs();
            // The name written here is the one the imported workspace project gets, even for a
            // project whose folder is named differently.
            Files.writeString(new File(folder, ".project").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<projectDescription><name>" + project + "</name><comment></comment><projects></projects>"
                + "<buildSpec></buildSpec><natures></natures></projectDescription>\n");
            Files.writeString(new File(folder, "main.c").toPath(), "int main(void) { for(;;); }\n");
        }
    }

    @Before
    public void setUp() throws Exception {
        repository = newFolder();
        // The property points the wizard at the temporary repository for the whole test.
        System.setProperty(FirmwareSetupPage.FIRMWARE_REPOSITORY_PROPERTY, repository.getPath());
        example("STM32Cube_FW_F4_V1.28.1", "NUCLEO-F401RE", "GPIO_Toggle", "GPIO_Toggle");
        example("STM32Cube_FW_H7_V1.11.2", "NUCLEO-H745ZI-Q", "Dual_Core", "Dual_Core", "Dual_Core_CM4");
        // The board of this example is not among the known boards, so the example table leaves it
        // out.
        example("STM32Cube_FW_F4_V1.28.1", "STM32F4-Discovery", "ADC_Demo", "ADC_Demo");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so later tests see no repository override.
        System.clearProperty(FirmwareSetupPage.FIRMWARE_REPOSITORY_PROPERTY);
        cleanUp(dialog);
    }

    /** Picks the example and shows the project page. */
    private Shell pickExample(String example) throws Exception {
        dialog = open(STM32_PROJECT_WIZARD);
        Shell shell = dialog.getShell();
        tab(shell, "Example Selector");
        selectRow(shell, 0, example);
        next(dialog);
        return shell;
    }

    /**
     * Message of the current page; the cast assumes the page gives messages.
     */
    private String message() {
        return ((IMessageProvider) dialog.getCurrentPage()).getMessage();
    }

    @Test
    public void onlyExamplesOfKnownBoardsAreListedAndPickingOneLocksTheProjectName() throws Exception {
        ui(() -> {
            dialog = open(STM32_PROJECT_WIZARD);
            tab(dialog.getShell(), "Example Selector");
            // Only the two examples under known boards are listed; a TreeSet ignores row order.
            assertEquals(new TreeSet<>(List.of("Dual_Core", "GPIO_Toggle")), new TreeSet<>(rows(dialog.getShell(), 0)));
            dialog.close();
            Shell shell = pickExample("GPIO_Toggle");
            Text name = find(shell, Text.class, t -> true);
            assertEquals("GPIO_Toggle", name.getText());
            // The name follows the example and can be neither edited nor enabled.
            assertFalse(name.getEditable() || name.isEnabled());
            return null;
        });
    }

    @Test
    public void finishImportsTheExampleProjects() throws Exception {
        ui(() -> {
            pickExample("Dual_Core");
            finish(dialog);
            return null;
        });
        assertTrue(project("Dual_Core").isOpen());
        assertTrue(project("Dual_Core_CM4").isOpen());
        File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("Dual_Core").toFile();
        // The main project sits in a workspace folder named after it, and the sub-project in that
        // folder's CM4 subfolder, matching the repository layout.
        assertEquals(root, project("Dual_Core").getLocation().toFile());
        assertEquals(new File(root, "CM4"), project("Dual_Core_CM4").getLocation().toFile());
    }

    @Test
    public void removeDeletesTheProjectImportedBefore() throws Exception {
        ui(() -> {
            pickExample("GPIO_Toggle");
            finish(dialog);
            return null;
        });
        assertTrue(project("GPIO_Toggle").exists());
        ui(() -> {
            Shell shell = pickExample("GPIO_Toggle");
            // Importing again clashes with the existing project, so Finish stays off until the
            // page's own button removes it.
            assertFalse(enabled(dialog, "Finish"));
            assertTrue(message().contains("already exists"));
            click(button(shell, "Remove the existing project"));
            assertFalse(project("GPIO_Toggle").exists());
            assertTrue(enabled(dialog, "Finish"));
            finish(dialog);
            return null;
        });
        assertTrue(project("GPIO_Toggle").isOpen());
    }

    @Test
    public void aMissingFirmwarePackageStopsTheImport() throws Exception {
        // The wizard is opened in its own block so the package folder can be renamed after it has
        // started and before an example is picked.
        ui(() -> {
            dialog = open(STM32_PROJECT_WIZARD);
            return null;
        });
        File firmware = new File(repository, "STM32Cube_FW_F4_V1.28.1");
        // After the rename the folder's name and version no longer match the firmware package the
        // example needs.
        assertTrue(firmware.renameTo(new File(repository, "STM32Cube_FW_F4_V1.27.0")));
        ui(() -> {
            Shell shell = dialog.getShell();
            tab(shell, "Example Selector");
            selectRow(shell, 0, "GPIO_Toggle");
            next(dialog);
            finish(dialog);
            // The wizard stays open and shows the missing-firmware message instead of closing.
            assertFalse(shell.isDisposed());
            assertEquals(UiMessages.NewProjectFromExampleWizard_ExampleImport_FailOnFwLack_Txt, message());
            return null;
        });
        // Nothing is left in the workspace or on disk.
        assertFalse(project("GPIO_Toggle").exists());
        assertFalse(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("GPIO_Toggle").toFile().exists());
    }
}
