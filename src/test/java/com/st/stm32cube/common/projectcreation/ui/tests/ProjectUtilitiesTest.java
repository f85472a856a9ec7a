/*
 * Calls the project utilities directly, without the wizard, to check name and location validation
 * and the creation and deletion of a project at a chosen folder. The @After hook removes the
 * projects of every test through the shared support's deleteProjects.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Test;

/**
 * Project name and location rules, and project creation at a location.
 */
public class ProjectUtilitiesTest {

    @After
    public void tearDown() throws Exception {
        WizardTestSupport.deleteProjects();
    }

    @Test
    public void nameRules() throws Exception {
        // An empty name is an error.
        assertEquals(IStatus.ERROR, ProjectUtilities.checkProjectNameValidity("").getSeverity());
        IStatus invalid = ProjectUtilities.checkProjectNameValidity("a/b");
        assertEquals(IStatus.ERROR, invalid.getSeverity());
        // The invalid-name message is the workspace's own validateName message, passed through
        // unchanged.
        assertEquals(ResourcesPlugin.getWorkspace().validateName("a/b", org.eclipse.core.resources.IResource.PROJECT).getMessage(), invalid.getMessage());
        // With a null location this call makes the project, so the name is then reported as taken.
        ProjectUtilities.getProject(null, "taken");
        assertTrue(ProjectUtilities.checkProjectNameValidity("taken").getMessage().contains("already exists"));
        assertTrue(ProjectUtilities.checkProjectNameValidity("free").isOK());
    }

    @Test
    public void locationRules() throws Exception {
        File folder = WizardTestSupport.newFolder();
        // An absolute folder with no p subfolder yet is valid.
        assertTrue(ProjectUtilities.checkProjectLocationValidity(folder.getPath(), "p", true).isOK());
        // A relative path is refused.
        assertEquals(IStatus.ERROR, ProjectUtilities.checkProjectLocationValidity("relative/path", "p", true).getSeverity());
        // Creating p/file leaves a non-empty p folder, which is refused when the last flag is true
        // and accepted when it is false.
        new File(folder, "p/file").mkdirs();
        assertEquals(IStatus.ERROR, ProjectUtilities.checkProjectLocationValidity(folder.getPath(), "p", true).getSeverity());
        assertTrue(ProjectUtilities.checkProjectLocationValidity(folder.getPath(), "p", false).isOK());
    }

    @Test
    public void createsTheProjectAtTheLocationAndDeletesIt() throws Exception {
        File folder = WizardTestSupport.newFolder();
        // The three-argument call with false does not make the project; the two-argument call
        // makes it and opens it under folder/made.
        assertFalse(ProjectUtilities.getProject(folder.getPath(), "made", false).exists());
        IProject project = ProjectUtilities.getProject(folder.getPath(), "made");
        assertTrue(project.isOpen());
        assertEquals(new File(folder, "made"), project.getLocation().toFile());
        // Deleting with true also removes the folder on disk.
        ProjectUtilities.deleteProject(project, true);
        assertFalse(project.exists());
        assertFalse(new File(folder, "made").exists());
    }
}
