package com.st.stm32cube.common.projectcreation.ui.tests;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a wizard as File > New > Other... does and drives its widgets as a user would. Every
 * method but ui() must run on the UI thread, that is inside ui().
 */
public class WizardTestSupport {

    public static final String EMPTY_PROJECT_WIZARD = "com.st.stm32cube.common.projectcreation.ui.emptyProjectWizard";
    public static final String STM32_PROJECT_WIZARD = "com.st.stm32cube.common.projectcreation.ui.stm32ProjectWizard";
    public static final String STM32_IOC_PROJECT_WIZARD = "com.st.stm32cube.common.projectcreation.ui.stm32ProjectFromIocWizard";

    /** Runs the code on the UI thread and hands back its result or its failure. */
    public static <T> T ui(Callable<T> code) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Error[] error = new Error[1];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = code.call();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** The wizard of the New wizard registry, opened without blocking. */
    public static WizardDialog open(String wizardId) throws CoreException {
        IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId).createWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        flush();
        return dialog;
    }

    public static void flush() {
        Display display = Display.getCurrent();
        while (display.readAndDispatch()) {
            // run what is pending
        }
    }

    /** Dispatches events until the condition holds, at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getCurrent().readAndDispatch()) {
                Display.getCurrent().sleep();
            }
        }
        return condition.getAsBoolean();
    }

    public static <T extends Control> List<T> all(Control root, Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && filter.test(type.cast(root))) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(all(child, type, filter));
            }
        }
        return found;
    }

    /** The first shown control of that type that passes the filter. */
    public static <T extends Control> T find(Control root, Class<T> type, Predicate<T> filter) {
        for (T control : all(root, type, filter)) {
            if (control.isVisible()) {
                return control;
            }
        }
        throw new AssertionError("no visible " + type.getSimpleName());
    }

    public static Button button(Control root, String text) {
        return find(root, Button.class, b -> b.getText().replace("&", "").equals(text));
    }

    /** Presses a push button, or toggles a check box or radio button. */
    public static void click(Button button) {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
        flush();
    }

    public static void next(WizardDialog dialog) {
        click(button(dialog.getShell(), "Next >"));
    }

    public static void finish(WizardDialog dialog) {
        click(button(dialog.getShell(), "Finish"));
    }

    public static boolean enabled(WizardDialog dialog, String buttonText) {
        return button(dialog.getShell(), buttonText).isEnabled();
    }

    /** Selects the row of the shown table whose given column holds the text. */
    public static void selectRow(Control root, int column, String text) {
        Table table = find(root, Table.class, t -> true);
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getText(column).equals(text)) {
                table.setSelection(i);
                table.notifyListeners(SWT.Selection, new Event());
                flush();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static List<String> rows(Control root, int column) {
        Table table = find(root, Table.class, t -> true);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            rows.add(table.getItem(i).getText(column));
        }
        return rows;
    }

    /** Shows the tab of that text in the shown tab folder, as a click on it does. */
    public static void tab(Control root, String text) {
        TabFolder folder = find(root, TabFolder.class, f -> true);
        for (int i = 0; i < folder.getItemCount(); i++) {
            if (folder.getItem(i).getText().equals(text)) {
                folder.setSelection(i);
                Event event = new Event();
                event.item = folder.getItem(i);
                folder.notifyListeners(SWT.Selection, event);
                flush();
                return;
            }
        }
        throw new AssertionError("no tab " + text);
    }

    /** Types into a text field: its modify and key-released listeners both run. */
    public static void type(Text text, String value) {
        text.setText(value);
        text.notifyListeners(SWT.KeyUp, new Event());
        flush();
    }

    /** Picks the entry of the combo placed after the label of that text. */
    public static void choose(Control root, String label, String entry) {
        Combo combo = comboAfter(root, label);
        combo.select(List.of(combo.getItems()).indexOf(entry));
        combo.notifyListeners(SWT.Selection, new Event());
        flush();
    }

    public static List<String> entries(Control root, String label) {
        return List.of(comboAfter(root, label).getItems());
    }

    private static Combo comboAfter(Control root, String label) {
        org.eclipse.swt.widgets.Label l = find(root, org.eclipse.swt.widgets.Label.class, x -> x.getText().equals(label));
        Control[] siblings = l.getParent().getChildren();
        for (int i = List.of(siblings).indexOf(l) + 1; i < siblings.length; i++) {
            if (siblings[i] instanceof Combo) {
                return (Combo) siblings[i];
            }
        }
        throw new AssertionError("no combo after " + label);
    }

    /** Closes, after the given delay, the dialog shell of that title and hands back its texts. */
    public static List<String> closeLater(String title) {
        List<String> texts = new ArrayList<>();
        Display.getCurrent().timerExec(1000, () -> {
            for (Shell shell : Display.getCurrent().getShells()) {
                if (title.equals(shell.getText())) {
                    all(shell, org.eclipse.swt.widgets.Label.class, x -> true).forEach(x -> texts.add(x.getText()));
                    shell.close();
                }
            }
        });
        return texts;
    }

    public static IProject project(String name) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    public static File newFolder() throws IOException {
        return Files.createTempDirectory("wizard-test").toFile();
    }

    /** Goes back to the target page when the wizard has left it, and picks the target in that tab. */
    public static void pickTarget(WizardDialog dialog, String tab, String target) {
        Shell shell = dialog.getShell();
        if (!all(shell, Button.class, b -> b.getText().replace("&", "").equals("< Back") && b.isVisible() && b.isEnabled()).isEmpty()) {
            click(button(shell, "< Back"));
        }
        tab(shell, tab);
        selectRow(shell, 0, target);
    }

    /** Closes the wizard and the editors, and deletes the projects that the test created. */
    public static void cleanUp(WizardDialog dialog) throws Exception {
        ui(() -> {
            if (dialog != null && dialog.getShell() != null) {
                dialog.close();
            }
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
            deleteProjects();
            return null;
        });
    }

    /** Deletes the projects that a test created, with their content. */
    public static void deleteProjects() throws CoreException {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            project.delete(true, true, null);
        }
    }
}
