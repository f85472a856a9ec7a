/*
 * Tests the wizard that creates a project from an existing .ioc file, driving its widgets on the
 * UI thread through the static WizardTestSupport helpers. The dialog field is shared between each
 * test body and the @After tearDown, whose cleanUp closes it and the editors and deletes every
 * workspace project, so each test starts from an empty workspace. One test checks the page
 * messages that keep Finish disabled. The others write an .ioc with the ecosystem helper's
 * generator, import it through importIoc, then read the created project's .ioc back through
 * STM32ProjectWizardTest.ioc and check its keys.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import static com.st.stm32cube.common.projectcreation.ui.tests.WizardTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.common.ecosystemintegration.core.MCUEcoSystemIntegrationHelper;
import com.st.stm32cube.common.projectcreation.ui.UiMessages;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The STM32 project wizard that starts from an existing .ioc file.
 */
public class STM32ProjectFromIocWizardTest {

    /**
     * Set inside the ui() lambdas so tearDown can close whatever dialog the test left open; it
     * stays null when a test fails before opening one, and cleanUp checks for that.
     */
    private WizardDialog dialog;

    @After
    public void tearDown() throws Exception {
        cleanUp(dialog);
    }

    /**
     * Reads the message of the page now shown; the cast relies on that page being an
     * IMessageProvider, which JFace DialogPage subclasses are.
     */
    private String message() {
        return ((IMessageProvider) dialog.getCurrentPage()).getMessage();
    }

    @Test
    public void aMissingOrUnknownFileKeepsFinishDisabled() throws Exception {
        File unknown = new File(newFolder(), "unknown.ioc");
        Files.writeString(unknown.toPath(), "target.mcu=STM32X999\nproject.name=unknown\n");
        ui(() -> {
            dialog = open(STM32_IOC_PROJECT_WIZARD);
            // The predicate accepts any Text, so this is the first visible text field in widget
            // order, used here as the .ioc path field.
            Text iocFile = find(dialog.getShell(), Text.class, t -> true);
            assertEquals(UiMessages.NewProjectWizard_ProjectSetupPage_IocFile_EmptyError_Text, message());
            assertFalse(enabled(dialog, "Finish"));
            // A path in the same folder that was never written, so the wizard sees a missing file
            // and shows the invalid-file message instead of the unsupported-target one.
            type(iocFile, unknown.getParent() + "/missing.ioc");
            assertEquals(UiMessages.NewProjectWizard_ProjectSetupPage_IocFile_InvalidFileError_Text, message());
            assertFalse(enabled(dialog, "Finish"));
            type(iocFile, unknown.getPath());
            assertEquals(UiMessages.NewProjectWizard_ProjectSetupPage_IocFile_UnsupportedTargetError_Text, message());
            assertFalse(enabled(dialog, "Finish"));
            return null;
        });
    }

    /** Writes an .ioc file through the generator stand-in, as another project would have it. */
    private static File generated(String project, String target, String firmwareVersion, Boolean trustZone, Boolean multiCpu) throws Exception {
        File folder = newFolder();
        // The same target string fills both target arguments, and the fresh temporary folder
        // serves as both output path and project folder; the returned File is the path importIoc
        // types into the wizard.
        return MCUEcoSystemIntegrationHelper.getIocGenerator().generate(folder.getPath(), project, false, false, 0, 0, target, target,
            folder.getPath(), null, firmwareVersion, null, 0, trustZone, multiCpu, null);
    }

    /**
     * Types the .ioc path, then checks what the wizard takes from the file: the project name is
     * the file name without .ioc (iocBoard.ioc gives iocBoard), and the option box is set as given
     * and disabled. It then expects Finish enabled, goes to the next page, looks for a visible
     * label equal to firmwarePackage and clicks Finish.
     */
    private void importIoc(File ioc, String option, boolean checked, String firmwarePackage) throws Exception {
        ui(() -> {
            dialog = open(STM32_IOC_PROJECT_WIZARD);
            Shell shell = dialog.getShell();
            type(find(shell, Text.class, t -> true), ioc.getPath());
            // Index 1 of the visible texts is taken as the project name field, the path field
            // being index 0.
            Text name = all(shell, Text.class, t -> t.isVisible()).get(1);
            assertEquals(ioc.getName().replace(".ioc", ""), name.getText());
            Button optionButton = button(shell, option);
            assertEquals(checked, optionButton.getSelection());
            assertFalse(optionButton.isEnabled());
            assertTrue(enabled(dialog, "Finish"));
            next(dialog);
            // The label must match exactly and be visible, because all() also walks hidden
            // controls, such as those on pages not shown.
            assertFalse(all(shell, Label.class, l -> l.getText().equals(firmwarePackage) && l.isVisible()).isEmpty());
            finish(dialog);
            return null;
        });
    }

    @Test
    public void aBoardIocCreatesItsProject() throws Exception {
        // The file carries multiCpu false, so the multi-CPU box must show unchecked; the firmware
        // label joins the package name with the version written into the file.
        importIoc(generated("iocBoard", "NUCLEO-H745ZI-Q", "V1.11.0", null, false), "Enable multi-CPU", false, "STM32Cube_FW_H7 V1.11.0");
        // Read after ui() returns, so the check runs once Finish has ended.
        Properties ioc = STM32ProjectWizardTest.ioc("iocBoard");
        assertEquals("NUCLEO-H745ZI-Q", ioc.getProperty("target.board"));
        assertEquals("false", ioc.getProperty("target.multiCpu"));
        STM32ProjectWizardTest.assertIocEditorOpen("iocBoard");
        assertTrue(project("iocBoard").getFile("Src/main.c").exists());
    }

    @Test
    public void aTrustZoneMcuIocCreatesItsProject() throws Exception {
        // Written with trustZone true and no firmware version, so the TrustZone box must show
        // checked and locked.
        importIoc(generated("iocMcu", "STM32U575ZITxQ", null, true, null), "Enable TrustZone", true, "STM32Cube_FW_U5 V1.6.0");
        Properties ioc = STM32ProjectWizardTest.ioc("iocMcu");
        assertEquals("STM32U575ZITxQ", ioc.getProperty("target.mcu"));
        assertEquals("true", ioc.getProperty("target.trustZone"));
        // The name comes from the generated file's name, which importIoc has already checked
        // against the name field.
        assertEquals("iocMcu", ioc.getProperty("project.name"));
        STM32ProjectWizardTest.assertIocEditorOpen("iocMcu");
        assertTrue(project("iocMcu").getFile("Src/main.c").exists());
    }
}
