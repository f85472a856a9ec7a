/*
 * Runs the fragment's tests inside a live workbench. earlyStartup, called off the UI thread, waits
 * until a workbench window exists, passes the classes found by testClasses to JUnitCore, prints
 * each failure and a count line, then closes the workbench. testClasses lists the fragment's
 * *Test.class entries and loads them through the host bundle, which loads a fragment's classes.
 * closeWorkbench starts a daemon thread that halts the VM with status 3 if closing takes longer
 * than 120 s.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every JUnit 4 class named *Test of this fragment once the workbench window is open (off the
 * UI thread), prints the failures and "N passed, N failed", then closes the workbench.
 * workbench.sh --test reads that line.
 */
public class TestRunnerStartup implements IStartup {

    /**
     * The fragment's symbolic name is the host's with .tests appended; testClasses looks it up by
     * that name among the host's fragments.
     */
    static final String HOST = "com.st.stm32cube.common.projectcreation.ui";
    static final String FRAGMENT = HOST + ".tests";

    @Override
    public void earlyStartup() {
        // failed starts at 1, so a runner crash before JUnit returns still prints a non-zero
        // count, "0 passed, 1 failed".
        int passed = 0;
        int failed = 1;
        try {
            waitForWindow(PlatformUI.getWorkbench());
            Result result = new JUnitCore().run(testClasses().toArray(new Class<?>[0]));
            for (Failure f : result.getFailures()) {
                System.out.println("FAILED: " + f.getTestHeader());
                System.out.println(f.getTrimmedTrace());
            }
            // Ignored tests are not counted in getRunCount, so passed is runs minus failures, e.g.
            // 12 runs with 2 failures give 10 passed.
            failed = result.getFailureCount();
            passed = result.getRunCount() - failed;
        } catch (Throwable e) {
            System.out.println("FAILED: test runner");
            e.printStackTrace(System.out);
        }
        System.out.println(passed + " passed, " + failed + " failed");
        System.out.flush();
        // Reached after both success and failure, so the workbench closes either way.
        closeWorkbench();
    }

    private static void waitForWindow(IWorkbench workbench) throws InterruptedException {
        // A one-element array lets the syncExec lambda set the flag that this thread then reads.
        boolean[] open = { false };
        // At most 600 polls 500 ms apart, the 300 s in the message; each check goes through
        // syncExec because window state belongs to the UI thread.
        for (int i = 0; i < 600 && !open[0]; i++) {
            workbench.getDisplay().syncExec(() -> open[0] = workbench.getWorkbenchWindowCount() > 0);
            if (!open[0]) {
                Thread.sleep(500);
            }
        }
        if (!open[0]) {
            throw new IllegalStateException("no workbench window after 300 s");
        }
    }

    /** The classes named *Test in this fragment, loaded through the host bundle. */
    static List<Class<?>> testClasses() throws ClassNotFoundException {
        Bundle host = Platform.getBundle(HOST);
        Bundle fragment = null;
        // If several fragments matched, the last would win; if none matches, fragment stays null,
        // the scan yields nothing and the empty-list check below throws.
        for (Bundle b : Platform.getFragments(host)) {
            if (FRAGMENT.equals(b.getSymbolicName())) {
                fragment = b;
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        // findEntries searches recursively and can give null, which is treated as an empty list.
        Enumeration<URL> entries = fragment == null ? null : fragment.findEntries("/", "*Test.class", true);
        for (URL url : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
            String path = url.getPath();
            // Turns the entry path into a class name, e.g. /a/b/FooTest.class gives a.b.FooTest,
            // so classes must sit at their package path from the fragment root.
            String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
            // Names containing $ are nested or anonymous classes and are skipped, as are abstract
            // classes below.
            Class<?> c = name.contains("$") ? null : host.loadClass(name);
            if (c != null && !Modifier.isAbstract(c.getModifiers())) {
                classes.add(c);
            }
        }
        // Sorted by full name so the run order does not depend on the bundle's entry order.
        classes.sort((a, b) -> a.getName().compareTo(b.getName()));
        if (classes.isEmpty()) {
            throw new IllegalStateException("no *Test classes found in fragment " + FRAGMENT);
        }
        System.out.println("Running " + classes.size() + " test classes");
        return classes;
    }

    /** Closes the workbench; halts the VM should closing hang (the result is printed already). */
    private static void closeWorkbench() {
        // If the VM is still alive after 120 s, halt() ends it with status 3 without running
        // shutdown hooks; the counts were flushed before this point.
        Thread guard = new Thread(() -> {
            try {
                Thread.sleep(120_000);
            } catch (InterruptedException e) {
                return;
            }
            System.out.println("workbench did not close in 120 s, halting");
            Runtime.getRuntime().halt(3);
        });
        guard.setDaemon(true);
        guard.start();
        Display display = PlatformUI.getWorkbench().getDisplay();
        // asyncExec because this thread is not the UI thread and close() must run there; the
        // method returns without waiting.
        display.asyncExec(() -> PlatformUI.getWorkbench().close());
    }
}
