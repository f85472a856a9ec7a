/*
 * Drives the new-project wizard through its target, project and firmware pages and checks what
 * Finish leaves in the workspace. Each test opens the dialog inside ui() and stores it in the
 * dialog field, which tearDown hands to cleanUp so the dialog and editors close and all workspace
 * projects are deleted. After a Finish, the static ioc() reads the generated <project>.ioc from
 * the project folder as properties. assertIocEditorOpen checks that the active editor shows that
 * file. The .ioc import test reuses both helpers.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import static com.st.stm32cube.common.projectcreation.ui.tests.WizardTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.common.ecosystemintegration.ui.core.MCUEcoSystemIntegrationUiHelper;

import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.junit.After;
import org.junit.Test;

/**
 * The STM32 Project wizard: target, project and firmware pages, and the .ioc generation on Finish.
 */
public class STM32ProjectWizardTest {

    private WizardDialog dialog;

    @After
    public void tearDown() throws Exception {
        cleanUp(dialog);
    }

    /**
     * Loads <project>.ioc from the project's folder on disk as key=value pairs, e.g. fromMcu gives
     * <location>/fromMcu/fromMcu.ioc; FileReader throws if Finish did not write the file.
     */
    static Properties ioc(String project) throws Exception {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(new File(project(project).getLocation().toFile(), project + ".ioc"))) {
            properties.load(reader);
        }
        return properties;
    }

    /** The active editor is the .ioc editor of the project's .ioc file. */
    static void assertIocEditorOpen(String project) throws Exception {
        // Runs on the UI thread because it reads the workbench's active editor; it gives false,
        // not an exception, when no .ioc editor is active, and compares the workspace IFile, not
        // the path text.
        assertTrue(ui(() -> {
            var editor = MCUEcoSystemIntegrationUiHelper.getActiveIocEditor();
            return editor != null && ((IFileEditorInput) editor.getEditorInput()).getFile().equals(project(project).getFile(project + ".ioc"));
        }));
    }

    @Test
    public void nextNeedsATargetAndTheProjectPageShowsItsOptions() throws Exception {
        ui(() -> {
            dialog = open(STM32_PROJECT_WIZARD);
            Shell shell = dialog.getShell();
            // Next stays disabled until a target row is selected.
            assertFalse(enabled(dialog, "Next >"));
            pickTarget(dialog, "MCU/MPU Selector", "STM32H745ZITx");
            assertTrue(enabled(dialog, "Next >"));
            next(dialog);
            // all() includes hidden controls, so both boxes are found even while hidden and can be
            // rechecked as the target changes below.
            Button trustZone = all(shell, Button.class, b -> b.getText().equals("Enable TrustZone")).get(0);
            Button multiCpu = all(shell, Button.class, b -> b.getText().equals("Enable multi-CPU")).get(0);
            // For this MCU target only the multi-CPU box is shown.
            assertTrue(multiCpu.isVisible() && !trustZone.isVisible());

            // pickTarget first presses < Back, since the wizard now shows the project page.
            pickTarget(dialog, "Board Selector", "STM32MP257F-EV1");
            next(dialog);
            // For this board the TrustZone box is shown, checked and disabled.
            assertTrue(trustZone.isVisible() && trustZone.getSelection() && !trustZone.isEnabled());

            pickTarget(dialog, "MCU/MPU Selector", "STM32H7S7L8HxH");
            next(dialog);
            // This target must show exactly three visible buttons, labelled Boot, Appli and
            // ExtMemLoader.
            assertEquals(3, all(shell, Button.class, b -> List.of("Boot", "Appli", "ExtMemLoader").contains(b.getText()) && b.isVisible()).size());
            return null;
        });
    }

    @Test
    public void finishGeneratesTheIocAndTheMainSource() throws Exception {
        ui(() -> {
            dialog = open(STM32_PROJECT_WIZARD);
            Shell shell = dialog.getShell();
            pickTarget(dialog, "MCU/MPU Selector", "STM32L552ZETxQ");
            next(dialog);
            // The first visible text on the project page is taken as the project name field.
            type(find(shell, Text.class, t -> true), "fromMcu");
            // click() flips check and radio buttons before notifying listeners, so C++ and
            // TrustZone become selected.
            click(button(shell, "C++"));
            click(button(shell, "Enable TrustZone"));
            next(dialog);
            assertFalse(all(shell, Label.class, l -> l.getText().equals("STM32Cube_FW_L5 V1.5.1") && l.isVisible()).isEmpty());
            finish(dialog);
            return null;
        });
        // Read outside ui(): each key mirrors a page choice, e.g. C++ on the page gives
        // project.language C++ and a main.cpp source.
        Properties mcu = ioc("fromMcu");
        assertEquals("STM32L552ZETxQ", mcu.getProperty("target.mcu"));
        assertEquals("C++", mcu.getProperty("project.language"));
        assertEquals("STM32Cube_FW_L5", mcu.getProperty("firmware.name"));
        assertEquals("true", mcu.getProperty("target.trustZone"));
        assertIocEditorOpen("fromMcu");
        assertTrue(project("fromMcu").getFile("Src/main.cpp").exists());

        // A second run with a board target, finishing from the project page without visiting the
        // firmware page, with the language left at C.
        ui(() -> {
            dialog = open(STM32_PROJECT_WIZARD);
            Shell shell = dialog.getShell();
            pickTarget(dialog, "Board Selector", "NUCLEO-F401RE");
            next(dialog);
            type(find(shell, Text.class, t -> true), "fromBoard");
            finish(dialog);
            return null;
        });
        Properties board = ioc("fromBoard");
        assertEquals("NUCLEO-F401RE", board.getProperty("target.board"));
        // Only the board was picked, so the MCU value comes from the board.
        assertEquals("STM32F401RETx", board.getProperty("target.mcu"));
        assertEquals("C", board.getProperty("project.language"));
        assertEquals("V1.28.1", board.getProperty("firmware.version"));
        // The key is expected to be absent, not false, when TrustZone was not chosen.
        assertFalse(board.containsKey("target.trustZone"));
        assertIocEditorOpen("fromBoard");
        assertTrue(project("fromBoard").getFile("Src/main.c").exists());
    }

    @Test
    public void aSecondProjectOfTheSameNameIsRefused() throws Exception {
        // The project from the first attempt stays in the workspace, because cleanUp only runs
        // after the whole test.
        for (int attempt = 0; attempt < 2; attempt++) {
            boolean refused = ui(() -> {
                dialog = open(STM32_PROJECT_WIZARD);
                Shell shell = dialog.getShell();
                pickTarget(dialog, "MCU/MPU Selector", "STM32C031C6Tx");
                next(dialog);
                type(find(shell, Text.class, t -> true), "twice");
                if (!enabled(dialog, "Finish")) {
                    IMessageProvider page = (IMessageProvider) dialog.getCurrentPage();
                    assertEquals(IMessageProvider.ERROR, page.getMessageType());
                    assertTrue(page.getMessage().contains("already exists"));
                    return true;
                }
                finish(dialog);
                return false;
            });
            // Attempt 0 must finish (false); attempt 1 must find Finish disabled with an error
            // containing "already exists" (true).
            assertEquals(attempt == 1, refused);
        }
    }
}
