package com.st.stm32cube.common.projectcreation.core;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;

/**
 * Workspace project helpers of the project creation wizards.
 */
public class ProjectUtilities {

  private ProjectUtilities() {
  }

  /**
   * The workspace project of that name. With create, a missing project is created (at
   * location/name, or in the workspace when location is null) and a closed one is opened.
   */
  public static IProject getProject(String location, String name, boolean create) throws CoreException {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IProject project = workspace.getRoot().getProject(name);
    if (create) {
      if (!project.exists()) {
        IProjectDescription description = workspace.newProjectDescription(name);
        if (location != null) {
          IPath projectPath = new Path(location).append(name);
          // The default location is given as none, as the workspace expects.
          if (!projectPath.equals(workspace.getRoot().getLocation().append(name))) {
            description.setLocation(projectPath);
          }
        }
        project.create(description, null);
      }
      if (!project.isOpen()) {
        project.open(null);
      }
    }
    return project;
  }

  /**
   * Same as getProject(location, name, true).
   */
  public static IProject getProject(String location, String name) throws CoreException {
    return getProject(location, name, true);
  }

  /**
   * Deletes the project (forced); a failure is logged.
   */
  public static void deleteProject(IProject project, boolean deleteContent) {
    try {
      project.delete(deleteContent, true, null);
    } catch (CoreException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
    }
  }

  /**
   * ERROR for an empty or invalid name or one already used in the workspace, else OK.
   */
  public static IStatus checkProjectNameValidity(String name) {
    if (name == null || name.isEmpty()) {
      return error("Project name must be specified"); //$NON-NLS-1$
    }
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IStatus status = workspace.validateName(name, IResource.PROJECT);
    if (!status.isOK()) {
      return status;
    }
    if (workspace.getRoot().getProject(name).exists()) {
      return error("A project with this name already exists in the workspace."); //$NON-NLS-1$
    }
    return Status.OK_STATUS;
  }

  /**
   * ERROR for a location that is not absolute or that the workspace refuses, or, with
   * checkDestination, when location/name already exists and is not empty; a null location is the
   * workspace's.
   */
  public static IStatus checkProjectLocationValidity(String location, String name, boolean checkDestination) {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IPath destination;
    if (location == null) {
      destination = workspace.getRoot().getLocation().append(name);
    } else {
      if (location.isEmpty() || !new Path(location).isAbsolute()) {
        return error("Project location must be an absolute path."); //$NON-NLS-1$
      }
      destination = new Path(location).append(name);
      // A handle can only be made for a valid name; the name check reports the others.
      IProject project = workspace.validateName(name, IResource.PROJECT).isOK() ? workspace.getRoot().getProject(name) : null;
      IStatus status = workspace.validateProjectLocation(project, destination);
      if (!status.isOK()) {
        return status;
      }
    }
    if (checkDestination) {
      String[] content = new File(destination.toOSString()).list();
      if (content != null && content.length > 0) {
        return error("The folder " + destination.toOSString() + " already exists and is not empty."); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    return Status.OK_STATUS;
  }

  private static IStatus error(String message) {
    return new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(), message);
  }
}
