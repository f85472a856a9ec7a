/*
 * Stand-in for the separate device-configuration tool: a read-only .ioc viewer that generates a
 * minimal main source for the project.
 */
package com.st.stm32cube.devicecfg.stub;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocProjectStructureSelection;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.IIocEditorAdapter;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Shows an .ioc file as text and writes the project's main source from it.
 */
public class IocEditor extends EditorPart implements IIocEditorAdapter {

  /** Folder of the generated sources. */
  public static final String SOURCE_FOLDER = "Src"; //$NON-NLS-1$
  /** Folder of the generated headers (left empty). */
  public static final String INCLUDE_FOLDER = "Inc"; //$NON-NLS-1$

  private Text text;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    if (!(input instanceof IFileEditorInput)) {
      throw new PartInitException("The .ioc editor needs a workspace file"); //$NON-NLS-1$
    }
    setSite(site);
    setInput(input);
    setPartName(input.getName());
  }

  @Override
  public void createPartControl(Composite parent) {
    // This stub shows the .ioc file as read-only text, so isDirty stays false and saving does
    // nothing; the tool it imitates lets the user edit the configuration.
    text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
    try {
      text.setText(String.join(System.lineSeparator(), Files.readAllLines(getIocFile().toPath(),
          StandardCharsets.UTF_8)));
    } catch (IOException e) {
      text.setText("Cannot read " + getEditorInput().getName() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
    }
  }

  @Override
  public void setFocus() {
    if (text != null && !text.isDisposed()) {
      text.setFocus();
    }
  }

  /**
   * Generation in this stub writes only Inc, an empty folder, and Src with one main.c or main.cpp
   * that loops forever, and ignores the example flag and the structure selection; the
   * device-configuration tool it imitates generates the initialisation code from the
   * configuration.
   */
  @Override
  public boolean generate(IProject project, boolean isExampleProject,
      IIocProjectStructureSelection projectStructureSelection) {
    try {
      final Properties ioc = IocGenerator.read(getIocFile());
      final boolean cpp = ProjectLanguageEnum.CPP.getLabel().equals(IocGenerator.getLanguage(ioc));
      // The .ioc file was written outside the workspace API.
      project.refreshLocal(IResource.DEPTH_ONE, null);
      createFolder(project.getFolder(INCLUDE_FOLDER), null);
      final IFolder src = project.getFolder(SOURCE_FOLDER);
      createFolder(src, null);
      final IFile main = src.getFile(cpp ? "main.cpp" : "main.c"); //$NON-NLS-1$ //$NON-NLS-2$
      final byte[] content = mainSource(ioc).getBytes(StandardCharsets.UTF_8);
      if (main.exists()) {
        main.setContents(new ByteArrayInputStream(content), IResource.FORCE, null);
      } else {
        main.create(new ByteArrayInputStream(content), IResource.FORCE, null);
      }
      return true;
    } catch (CoreException | IOException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      return false;
    }
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    // Read-only: nothing to save.
  }

  @Override
  public void doSaveAs() {
    // Read-only: nothing to save.
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  /** The edited .ioc file on disk. */
  private File getIocFile() throws IOException {
    final IPath location = ((IFileEditorInput) getEditorInput()).getFile().getLocation();
    if (location == null) {
      throw new IOException("The .ioc file has no location: " + getEditorInput().getName()); //$NON-NLS-1$
    }
    return location.toFile();
  }

  /** Creates the folder and its missing parents. */
  private static void createFolder(IFolder folder, IProgressMonitor monitor) throws CoreException {
    if (folder.exists()) {
      return;
    }
    final IContainer parent = folder.getParent();
    if (parent instanceof IFolder) {
      createFolder((IFolder) parent, monitor);
    }
    folder.create(IResource.FORCE, true, monitor);
  }

  /** A minimal main that loops forever. */
  private static String mainSource(Properties ioc) {
    final String target = ioc.getProperty(IocGenerator.KEY_BOARD_NAME,
        ioc.getProperty(IocGenerator.KEY_MCU_NAME, ioc.getProperty(IocGenerator.KEY_TARGET_NAME, ""))); //$NON-NLS-1$
    final String name = ioc.getProperty(IocGenerator.KEY_PROJECT_NAME, ""); //$NON-NLS-1$
    final String nl = "\n"; //$NON-NLS-1$
    return "/* Main program of " + name + (target.isEmpty() ? "" : " for " + target) + " */" + nl //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        + nl
        + "int main(void)" + nl //$NON-NLS-1$
        + "{" + nl //$NON-NLS-1$
        + "  while (1)" + nl //$NON-NLS-1$
        + "  {" + nl //$NON-NLS-1$
        + "  }" + nl //$NON-NLS-1$
        + "}" + nl; //$NON-NLS-1$
  }
}
