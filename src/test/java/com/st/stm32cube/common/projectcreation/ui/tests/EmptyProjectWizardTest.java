/*
 * Drives the Empty Project wizard through its widgets inside ui(...) blocks, using the shared
 * helpers to open it, filter the target tables, move to the project page and finish. The MCU and
 * board tabs are checked against the product data counts (12 MCUs, 7 boards), the project page
 * against each target's cores and structure, and Finish against the files made on disk. Each test
 * keeps the open dialog in a field so the @After hook can hand it to cleanUp even when an
 * assertion fails.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import static com.st.stm32cube.common.projectcreation.ui.tests.WizardTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The Empty Project wizard as File > New > Other... opens it.
 */
public class EmptyProjectWizardTest {

    /**
     * Set by openWizard; tearDown passes it to cleanUp whether or not a test opened the wizard.
     */
    private WizardDialog dialog;

    @After
    public void tearDown() throws Exception {
        cleanUp(dialog);
    }

    private Shell openWizard() throws Exception {
        dialog = open(EMPTY_PROJECT_WIZARD);
        return dialog.getShell();
    }

    /**
     * Both visible Labels and visible Texts are searched, so a string rendered in either widget
     * kind counts as shown.
     */
    private static boolean shown(Shell shell, String label) {
        return !all(shell, Label.class, l -> l.getText().equals(label) && l.isVisible()).isEmpty()
            || !all(shell, Text.class, t -> t.getText().equals(label) && t.isVisible()).isEmpty();
    }

    /**
     * Takes the first button with that text and fails with an index error when there is none;
     * visibility is not checked, so tests can look the button up once and later ask whether it is
     * shown.
     */
    private static Button optionButton(Shell shell, String text) {
        return all(shell, Button.class, b -> b.getText().equals(text)).get(0);
    }

    /** Shown with a non-zero size, and inside the client area of every enclosing composite. */
    private static boolean wholeOnScreen(Control control) {
        // Maps the control's bounds from its parent's coordinates to display coordinates, so they
        // compare directly with each ancestor's client area mapped the same way.
        Rectangle bounds = control.getDisplay().map(control.getParent(), null, control.getBounds());
        for (Composite parent = control.getParent(); parent != null; parent = parent.getParent()) {
            Rectangle area = parent.getDisplay().map(parent, null, parent.getClientArea());
            // The union equals the area only when the bounds lie wholly inside it; e.g. an area at
            // 0,0 of 100x50 and bounds at 90,10 of 20x10 give a union 110 wide, so the control is
            // clipped.
            if (!area.union(bounds).equals(area)) {
                return false;
            }
        }
        // Empty bounds mean zero width or height, such as a control laid out with no room.
        return control.isVisible() && !bounds.isEmpty();
    }

    /**
     * Accepts the dual-core entry in either core order, since the combo may list the pair either
     * way; first M7 and second M4 match the prefix followed by "M7 +M4" or "M4 +M7".
     */
    private static String coreEntry(Shell shell, String first, String second) {
        for (String entry : entries(shell, "Core: ")) {
            if (entry.equals("Arm Cortex-" + first + " +" + second) || entry.equals("Arm Cortex-" + second + " +" + first)) {
                return entry;
            }
        }
        // Fails the test when the combo has no entry for the pair.
        throw new AssertionError("no core entry " + first + " " + second);
    }

    @Test
    public void mcuTabFiltersTheTableAndPicksATarget() throws Exception {
        ui(() -> {
            Shell shell = openWizard();
            // No target is selected yet, so Next stays off; the unfiltered table holds all 12
            // MCUs.
            assertFalse(enabled(dialog, "Next >"));
            assertEquals(12, rows(shell, 0).size());

            // A series narrows the rows to its two MCUs, and the Core combo to the cores those
            // rows use plus the "---" entry.
            choose(shell, "Series: ", "STM32F4");
            assertEquals(List.of("STM32F401RETx", "STM32F446RETx"), rows(shell, 0));
            assertEquals(List.of("---", "Arm Cortex-M4"), entries(shell, "Core: "));

            // The series goes back to "---" first so the core filter applies alone; the Series
            // combo is then rebuilt from the one remaining row.
            choose(shell, "Series: ", "---");
            choose(shell, "Core: ", coreEntry(shell, "M7", "M4"));
            assertEquals(List.of("STM32H745ZITx"), rows(shell, 0));
            assertEquals(List.of("---", "STM32H7"), entries(shell, "Series: "));

            // The first Text in the shell is the search field; lower-case text still finds the
            // upper-case name.
            type(find(shell, Text.class, t -> true), "f401");
            assertEquals(List.of("STM32F401RETx"), rows(shell, 0));
            // The count label is polled with waitFor rather than read at once, while the rows are
            // read directly.
            assertTrue(waitFor(() -> shown(shell, "Found Items: 1")));

            selectRow(shell, 0, "STM32F401RETx");
            assertTrue(shown(shell, "Selected device: STM32F401RETx"));
            assertTrue(enabled(dialog, "Next >"));
            return null;
        });
    }

    @Test
    public void boardTabFiltersTheTableAndPicksATarget() throws Exception {
        ui(() -> {
            Shell shell = openWizard();
            tab(shell, "Board Selector");
            // The board tab starts with all 7 boards unfiltered.
            assertEquals(7, rows(shell, 0).size());

            // A type narrows both the rows and the Series combo to the series of those rows.
            choose(shell, "Type: ", "Discovery Kit");
            assertEquals(List.of("STM32H7S78-DK", "STM32MP257F-DK"), rows(shell, 0));
            assertEquals(List.of("---", "STM32H7RS", "STM32MP2"), entries(shell, "Series: "));

            choose(shell, "Series: ", "STM32MP2");
            assertEquals(List.of("STM32MP257F-DK"), rows(shell, 0));
            // The second table holds the MCU of the one remaining board.
            assertEquals(List.of("STM32MP257FAIx"), rows(shell, 1));

            // Typed text here is not combined with the earlier Type and Series choices, and the
            // Type combo is rebuilt from the four rows; a TreeSet compares them without regard to
            // row order.
            type(find(shell, Text.class, t -> true), "nucleo");
            assertEquals(new TreeSet<>(List.of("NUCLEO-C031C6", "NUCLEO-F401RE", "NUCLEO-H745ZI-Q", "NUCLEO-L552ZE-Q")), new TreeSet<>(rows(shell, 0)));
            assertEquals(List.of("---", "Nucleo-144", "Nucleo-64"), entries(shell, "Type: "));
            assertTrue(waitFor(() -> shown(shell, "Found Items: 4")));

            selectRow(shell, 0, "NUCLEO-L552ZE-Q");
            assertTrue(shown(shell, "Selected device: NUCLEO-L552ZE-Q"));
            assertTrue(enabled(dialog, "Next >"));
            return null;
        });
    }

    /**
     * Reuses the open dialog, so option buttons looked up on one pass are the same widgets on
     * later passes.
     */
    private void showProjectPage(Shell shell, String tab, String target) {
        pickTarget(dialog, tab, target);
        next(dialog);
    }

    @Test
    public void projectPageShowsTheOptionsOfTheTarget() throws Exception {
        ui(() -> {
            Shell shell = openWizard();
            showProjectPage(shell, "MCU/MPU Selector", "STM32F401RETx");
            Button trustZone = optionButton(shell, "Enable TrustZone");
            Button multiCpu = optionButton(shell, "Enable multi-CPU");
            // A single-core target without TrustZone shows neither option nor any sub-project
            // button.
            assertFalse(trustZone.isVisible() || multiCpu.isVisible() || shown(shell, "Boot"));

            showProjectPage(shell, "MCU/MPU Selector", "STM32L552ZETxQ");
            // TrustZone is offered, enabled and off by default for this MCU.
            assertTrue(trustZone.isVisible() && trustZone.isEnabled() && !trustZone.getSelection());
            assertFalse(multiCpu.isVisible());

            showProjectPage(shell, "MCU/MPU Selector", "STM32H745ZITx");
            // Multi-CPU is shown and already ticked for the dual-core MCU.
            assertTrue(multiCpu.isVisible() && multiCpu.getSelection());
            assertFalse(trustZone.isVisible());

            showProjectPage(shell, "MCU/MPU Selector", "STM32H7S7L8HxH");
            // A structured target shows one visible button per sub-project of its structure, three
            // here.
            assertEquals(3, all(shell, Button.class, b -> List.of("Boot", "Appli", "ExtMemLoader").contains(b.getText()) && b.isVisible()).size());

            showProjectPage(shell, "Board Selector", "STM32MP257F-EV1");
            // For the evaluation board TrustZone is forced on and locked; for the discovery board
            // below it is forced off and locked.
            assertTrue(trustZone.isVisible() && trustZone.getSelection() && !trustZone.isEnabled());
            assertFalse(shown(shell, "Boot"));

            showProjectPage(shell, "Board Selector", "STM32MP257F-DK");
            assertTrue(trustZone.isVisible() && !trustZone.getSelection() && !trustZone.isEnabled());
            return null;
        });
    }

    @Test
    public void projectPageRefusesAnInvalidOrExistingName() throws Exception {
        ui(() -> {
            Shell shell = openWizard();
            showProjectPage(shell, "MCU/MPU Selector", "STM32F401RETx");
            // On the project page the first Text is the project name field.
            Text name = find(shell, Text.class, t -> true);
            type(name, "a/b");
            // The cast is guarded, so a page that gives no messages fails the equality with -1
            // instead of throwing.
            assertEquals(IMessageProvider.ERROR, dialog.getCurrentPage() instanceof IMessageProvider ? ((IMessageProvider) dialog.getCurrentPage()).getMessageType() : -1);
            assertTrue(((IMessageProvider) dialog.getCurrentPage()).getMessage().contains("/"));
            assertFalse(enabled(dialog, "Finish"));

            // Makes a workspace project with that name beforehand, so the page must report the
            // clash.
            project("existing").create(null);
            type(name, "existing");
            assertTrue(((IMessageProvider) dialog.getCurrentPage()).getMessage().contains("already exists"));
            assertFalse(enabled(dialog, "Finish"));

            type(name, "fresh");
            // A valid unused name clears the message entirely, and Finish turns on.
            assertNull(((IMessageProvider) dialog.getCurrentPage()).getMessage());
            assertTrue(enabled(dialog, "Finish"));
            return null;
        });
    }

    @Test
    public void finishCreatesTheProjectWithTheChosenFiles() throws Exception {
        ui(() -> {
            Shell shell = openWizard();
            showProjectPage(shell, "MCU/MPU Selector", "STM32H745ZITx");
            type(find(shell, Text.class, t -> true), "emptyC");
            // Finish runs inside the ui block; the file checks follow once the block returns.
            finish(dialog);
            return null;
        });
        File c = project("emptyC").getLocation().toFile();
        assertTrue(project("emptyC").isOpen());
        // Besides the top-level Src/main.c and Inc, the dual-core project gets a folder for each
        // core.
        for (String file : List.of("Src/main.c", "Inc", "CM7/Src/main.c", "CM7/Inc", "CM4/Src/main.c")) {
            assertTrue(file, new File(c, file).exists());
        }

        ui(() -> {
            Shell shell = openWizard();
            showProjectPage(shell, "Board Selector", "NUCLEO-L552ZE-Q");
            type(find(shell, Text.class, t -> true), "emptyCpp");
            // C++ makes main.cpp in place of main.c, as the checks below confirm.
            click(button(shell, "C++"));
            Button trustZone = optionButton(shell, "Enable TrustZone");
            // Toggles TrustZone on, off and on: the Secure and NonSecure buttons must fit wholly
            // on screen while shown and be hidden while it is off.
            click(trustZone);
            List<Button> contexts = all(shell, Button.class, b -> b.getText().matches("(Non)?Secure"));
            assertTrue(contexts.stream().allMatch(EmptyProjectWizardTest::wholeOnScreen));
            click(trustZone);
            assertTrue(contexts.stream().noneMatch(Button::isVisible));
            click(trustZone);
            // After this click only the Secure project is made, with no NonSecure folder and no C
            // file.
            click(button(shell, "NonSecure"));
            finish(dialog);
            return null;
        });
        File cpp = project("emptyCpp").getLocation().toFile();
        for (String file : List.of("Src/main.cpp", "Secure/Src/main.cpp", "Secure/Inc")) {
            assertTrue(file, new File(cpp, file).exists());
        }
        assertFalse(new File(cpp, "Src/main.c").exists() || new File(cpp, "NonSecure").exists());
    }

    @Test
    public void finishRefusesASubProjectWithoutTheOneItReferences() throws Exception {
        ui(() -> {
            Shell shell = openWizard();
            showProjectPage(shell, "MCU/MPU Selector", "STM32H7S7L8HxH");
            type(find(shell, Text.class, t -> true), "structured");
            // Clicking Boot leaves Appli, which references Boot, selected without it.
            click(button(shell, "Boot"));
            // Set up before finish, because the error dialog it waits for opens during finish; its
            // texts are gathered in the returned list.
            List<String> texts = closeLater("Invalid project selection");
            finish(dialog);
            assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Appli") && t.contains("Boot")));
            // The selection is refused, so no project is made and the wizard stays open.
            assertFalse(project("structured").exists());
            assertFalse(dialog.getShell().isDisposed());
            return null;
        });
    }
}
