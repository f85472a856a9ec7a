/*
 * Stand-in for the separate device-configuration tool: the target selector, with MCU, board and
 * example tabs, that copies the picked example out of the local firmware repository.
 */
package com.st.stm32cube.devicecfg.stub;

import com.st.stm32cube.common.ecosystemintegration.ui.core.MCUEcoSystemIntegrationUiHelper;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.ITargetSelectorAdapter;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.ui.wizard.FirmwareSetupPage;
import com.st.stm32cube.common.projectcreation.ui.wizard.v2.BoardTargetSelector;
import com.st.stm32cube.common.projectcreation.ui.wizard.v2.MCUTargetSelector;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Picks an MCU, a board, or an example of the local firmware repository.
 */
public class TargetSelector implements ITargetSelectorAdapter {

  /** Index of the MCU/MPU tab. */
  private static final int MCU_TAB = 0;
  /** Index of the board tab. */
  private static final int BOARD_TAB = 1;
  /** Index of the example tab. */
  private static final int EXAMPLE_TAB = 2;

  /** Folder of a firmware package that holds the board folders. */
  private static final String PROJECTS_FOLDER = "Projects"; //$NON-NLS-1$
  /** Folder of a board that holds the examples. */
  private static final String EXAMPLES_FOLDER = "Examples"; //$NON-NLS-1$
  /** File that marks an Eclipse project folder. */
  private static final String DOT_PROJECT = ".project"; //$NON-NLS-1$

  /** How deep examples are searched below a board's Examples folder. */
  private static final int MAX_EXAMPLE_DEPTH = 8;

  /**
   * An example of a firmware package.
   * @param name the example's folder name
   * @param board the board folder name
   * @param firmwarePackage the firmware package folder name, such as STM32Cube_FW_F4_V1.28.1
   * @param relativePath path of the example inside the package, with '/' separators
   */
  private record Example(String name, String board, String firmwarePackage, String relativePath) {
  }

  private final MCUTargetSelector mcuSelector = new MCUTargetSelector(null);
  private final BoardTargetSelector boardSelector = new BoardTargetSelector(null);
  private int activeTab = MCU_TAB;
  private Example selectedExample;
  private IWizard wizard;
  private TabFolder folder;
  private TableViewer exampleTable;

  @Override
  public Control createControl(Composite parent, IWizard wizard) {
    this.wizard = wizard;
    mcuSelector.wizard = wizard;
    boardSelector.wizard = wizard;

    folder = new TabFolder(parent, SWT.NONE);
    final TabItem mcuTab = new TabItem(folder, SWT.NONE);
    mcuTab.setText("MCU/MPU Selector"); //$NON-NLS-1$
    mcuTab.setControl(mcuSelector.createView(folder, SWT.NONE));
    final TabItem boardTab = new TabItem(folder, SWT.NONE);
    boardTab.setText("Board Selector"); //$NON-NLS-1$
    boardTab.setControl(boardSelector.createView(folder, SWT.NONE));
    final TabItem exampleTab = new TabItem(folder, SWT.NONE);
    exampleTab.setText("Example Selector"); //$NON-NLS-1$
    exampleTab.setControl(createExampleView(folder));

    folder.setSelection(activeTab);
    folder.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        activeTab = folder.indexOf((TabItem) e.item);
        if (activeTab != EXAMPLE_TAB) {
          clearExample();
        }
        updateButtons();
      }
    });
    return folder;
  }

  @Override
  public String getSelectedTarget() {
    switch (activeTab) {
      case BOARD_TAB:
        return boardSelector.getSelectedTarget();
      case EXAMPLE_TAB:
        return (selectedExample == null) ? null : selectedExample.board();
      default:
        return mcuSelector.getSelectedTarget();
    }
  }

  @Override
  public boolean setSelectedTarget(String targetName) {
    if (targetName == null) {
      mcuSelector.targetName = null;
      boardSelector.targetName = null;
      clearExample();
      return false;
    }
    final ITargetObject target = MCUProductDbResources.getInstance().getTarget(targetName);
    if (target == null) {
      return false;
    }
    clearExample();
    if (target instanceof Board) {
      boardSelector.targetName = targetName;
      showTab(BOARD_TAB);
    } else {
      mcuSelector.targetName = targetName;
      showTab(MCU_TAB);
    }
    return true;
  }

  @Override
  public boolean isExampleSelected() {
    return selectedExample != null;
  }

  @Override
  public String getExample() {
    return (selectedExample == null) ? null : selectedExample.name();
  }

  @Override
  public String getExampleSwPackVersion() {
    return ""; //$NON-NLS-1$
  }

  @Override
  public IStatus setupExampleCopy(Shell shell, String location, String projectName, String targetName,
      String firmwareRepository, String firmwareName, String firmwareVersion, int libraryCopyModeId,
      IProgressMonitor monitor) {
    final String problem = checkExample(firmwareRepository, firmwareName, firmwareVersion);
    return (problem == null) ? ok() : error(problem);
  }

  @Override
  public IStatus copyExample(Shell shell, String location, String projectName, String targetName,
      String firmwareRepository, String firmwareName, String firmwareVersion, int libraryCopyModeId,
      IProgressMonitor monitor) {
    final String problem = checkExample(firmwareRepository, firmwareName, firmwareVersion);
    if (problem != null) {
      return error(problem);
    }
    final File exampleFolder = new File(packageFolder(firmwareRepository, firmwareName, firmwareVersion),
        selectedExample.relativePath());
    final File source = formatFolder(exampleFolder);
    try {
      copyFolder(source.toPath(), new File(location, projectName).toPath(), monitor);
      return ok();
    } catch (IOException e) {
      return error((e.getMessage() == null) ? e.toString() : e.getMessage());
    }
  }

  @Override
  public void dispose(boolean disposeControls) {
    if (disposeControls && folder != null && !folder.isDisposed()) {
      folder.dispose();
    }
  }

  /**
   * Lists the examples of a firmware repository: every folder
   * {@code <repository>/<package>/Projects/<board>/Examples/.../<example>} that has a sub-folder
   * named as one of the formats holding a .project file, directly or deeper.
   */
  private static List<Example> findExamples(File repository, List<String> formats) {
    final List<Example> examples = new ArrayList<>();
    for (File firmwarePackage : subFolders(repository)) {
      for (File board : subFolders(new File(firmwarePackage, PROJECTS_FOLDER))) {
        // Only the boards of the product database can become the target of the new project.
        if (!(MCUProductDbResources.getInstance().getTarget(board.getName()) instanceof Board)) {
          continue;
        }
        final File examplesFolder = new File(board, EXAMPLES_FOLDER);
        final String prefix = PROJECTS_FOLDER + '/' + board.getName() + '/' + EXAMPLES_FOLDER;
        collectExamples(examplesFolder, prefix, board.getName(), firmwarePackage.getName(), formats, examples, 1);
      }
    }
    return examples;
  }

  private static void collectExamples(File folder, String relativePath, String board, String firmwarePackage,
      List<String> formats, List<Example> examples, int depth) {
    if (depth > MAX_EXAMPLE_DEPTH) {
      return;
    }
    for (File child : subFolders(folder)) {
      final String childPath = relativePath + '/' + child.getName();
      if (findFormatFolder(child, formats) != null) {
        examples.add(new Example(child.getName(), board, firmwarePackage, childPath));
      } else {
        collectExamples(child, childPath, board, firmwarePackage, formats, examples, depth + 1);
      }
    }
  }

  /** The first format folder of the example that holds a .project file, null when none. */
  private static File findFormatFolder(File exampleFolder, List<String> formats) {
    if (formats == null) {
      return null;
    }
    for (String format : formats) {
      final File formatFolder = new File(exampleFolder, format);
      if (formatFolder.isDirectory() && holdsDotProject(formatFolder.toPath())) {
        return formatFolder;
      }
    }
    return null;
  }

  private static boolean holdsDotProject(Path folder) {
    try (Stream<Path> files = Files.walk(folder)) {
      return files.anyMatch(p -> DOT_PROJECT.equals(String.valueOf(p.getFileName())) && Files.isRegularFile(p));
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }

  /** Sub-folders sorted by name; empty when the folder is missing. */
  private static List<File> subFolders(File folder) {
    final File[] children = (folder == null) ? null : folder.listFiles(File::isDirectory);
    if (children == null) {
      return Collections.emptyList();
    }
    Arrays.sort(children, Comparator.comparing(File::getName));
    return Arrays.asList(children);
  }

  private static List<String> formats() {
    return MCUEcoSystemIntegrationUiHelper.getIdeDescriptor().getSupportedIDEsOnExampleImport();
  }

  private static File formatFolder(File exampleFolder) {
    return findFormatFolder(exampleFolder, formats());
  }

  private static File packageFolder(String firmwareRepository, String firmwareName, String firmwareVersion) {
    return new File(firmwareRepository, firmwareName + '_' + firmwareVersion);
  }

  /** Why the picked example cannot be copied from that firmware package; null when it can. */
  private String checkExample(String firmwareRepository, String firmwareName, String firmwareVersion) {
    if (selectedExample == null) {
      return "No example is selected."; //$NON-NLS-1$
    }
    if (firmwareRepository == null || firmwareName == null || firmwareVersion == null) {
      return "No firmware package is given for the example " + selectedExample.name() + "."; //$NON-NLS-1$ //$NON-NLS-2$
    }
    final File packageFolder = packageFolder(firmwareRepository, firmwareName, firmwareVersion);
    if (!packageFolder.isDirectory()) {
      return "The firmware package folder " + packageFolder.getAbsolutePath() //$NON-NLS-1$
          + " is missing: install " + firmwareName + ' ' + firmwareVersion + " in the firmware repository."; //$NON-NLS-1$ //$NON-NLS-2$
    }
    final File exampleFolder = new File(packageFolder, selectedExample.relativePath());
    if (formatFolder(exampleFolder) == null) {
      return "The firmware package folder " + packageFolder.getAbsolutePath() //$NON-NLS-1$
          + " does not hold the example " + selectedExample.relativePath() + " with a project for " //$NON-NLS-1$ //$NON-NLS-2$
          + String.join(", ", formats()) + "."; //$NON-NLS-1$ //$NON-NLS-2$
    }
    return null;
  }

  /** Copies the content of the source folder, recursively, into the target folder. */
  private static void copyFolder(Path source, Path target, IProgressMonitor monitor) throws IOException {
    Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        checkCanceled(monitor);
        Files.createDirectories(target.resolve(source.relativize(dir).toString()));
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        checkCanceled(monitor);
        Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.COPY_ATTRIBUTES);
        return FileVisitResult.CONTINUE;
      }
    });
  }

  private static void checkCanceled(IProgressMonitor monitor) throws IOException {
    if (monitor != null && monitor.isCanceled()) {
      throw new IOException("The copy of the example was cancelled."); //$NON-NLS-1$
    }
  }

  private Composite createExampleView(Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));
    final File repository = new File(FirmwareSetupPage.getDefaultFirmwareRepository());
    final List<Example> examples = findExamples(repository, formats());

    final Label label = new Label(composite, SWT.WRAP);
    label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    label.setText((examples.isEmpty() ? "No example found in " : "Examples found in ") //$NON-NLS-1$ //$NON-NLS-2$
        + repository.getAbsolutePath());

    exampleTable = new TableViewer(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
    exampleTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    exampleTable.getTable().setHeaderVisible(true);
    exampleTable.getTable().setLinesVisible(true);
    exampleTable.setContentProvider(ArrayContentProvider.getInstance());
    addColumn("Example", 250, Example::name); //$NON-NLS-1$
    addColumn("Board", 180, Example::board); //$NON-NLS-1$
    addColumn("Firmware package", 220, Example::firmwarePackage); //$NON-NLS-1$
    exampleTable.setInput(examples);
    exampleTable.addSelectionChangedListener(event -> {
      final Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
      selectedExample = (element instanceof Example) ? (Example) element : null;
      updateButtons();
    });
    return composite;
  }

  private void addColumn(String title, int width, Function<Example, String> text) {
    final TableViewerColumn column = new TableViewerColumn(exampleTable, SWT.NONE);
    column.getColumn().setText(title);
    column.getColumn().setWidth(width);
    column.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return (element instanceof Example) ? text.apply((Example) element) : null;
      }
    });
  }

  /**
   * Makes the tab active, on screen too when the controls exist; no button update, since the
   * setup pages call setSelectedTarget while checking themselves.
   */
  private void showTab(int tab) {
    activeTab = tab;
    if (folder != null && !folder.isDisposed()) {
      folder.setSelection(tab);
    }
  }

  /** Forgets the picked example, deselecting it in the table without an event. */
  private void clearExample() {
    selectedExample = null;
    if (exampleTable != null && !exampleTable.getTable().isDisposed()) {
      exampleTable.getTable().deselectAll();
    }
  }

  private void updateButtons() {
    if (wizard != null && wizard.getContainer() != null && wizard.getContainer().getCurrentPage() != null) {
      wizard.getContainer().updateButtons();
    }
  }

  private static IStatus ok() {
    return new Status(IStatus.OK, MCUProjectCreationPlugin.getUniqueIdentifier(), ""); //$NON-NLS-1$
  }

  private static IStatus error(String message) {
    return new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(), message);
  }
}
