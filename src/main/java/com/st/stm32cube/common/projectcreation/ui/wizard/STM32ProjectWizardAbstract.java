/*
 * Carries out the finish step of a new-project wizard whose target, project and firmware pages are
 * added in that order. performFinish checks the chosen project structure, then either imports an
 * example (the target selector copies it, then Eclipse's smart import or the single provider valid
 * for the target imports it) or creates a project (an IOC file is generated or updated and opened
 * in its editor, and the single valid provider may run). Long steps run in the wizard container's
 * progress runnable, mostly by scheduling a Job and joining it. Failures set an error on the page
 * visible at finish, and a failed creation closes the active IOC editor and deletes the project.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard;

import com.st.stm32cube.common.ecosystemintegration.core.MCUEcoSystemIntegrationHelper;
import com.st.stm32cube.common.ecosystemintegration.registry.IIocProjectStructureSelection;
import com.st.stm32cube.common.ecosystemintegration.registry.IocGeneratorLibraryCopyMode;
import com.st.stm32cube.common.ecosystemintegration.registry.IocGeneratorProjectRootMode;
import com.st.stm32cube.common.ecosystemintegration.registry.IocGeneratorProjectStructureMode;
import com.st.stm32cube.common.ecosystemintegration.ui.core.MCUEcoSystemIntegrationUiHelper;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.IIocEditorAdapter;
import com.st.stm32cube.common.ecosystemintegration.ui.registry.ITargetSelectorAdapter;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.preferences.MCUPreferencesPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureNatureAbstract;
import com.st.stm32cube.common.projectcreation.ui.UiMessages;
import com.st.stm32cube.common.projectcreation.ui.registry.IMCUExampleImportProcessOperationProvider;
import com.st.stm32cube.common.projectcreation.ui.registry.IMCUProjectCreationProcessOperationProvider;
import com.st.stm32cube.common.projectcreation.ui.registry.MCUProjectCreationUiRegistry;
import com.st.stm32cube.common.utils.files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.wizards.datatransfer.SmartImportJob;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Every choice the finish logic uses is read from the three setup pages at finish time. The only
 * per-wizard state is the page found visible when finish starts.
 */
public abstract class STM32ProjectWizardAbstract extends Wizard implements ISTM32ProjectWizard, INewWizard {

  /* Static Fields */

  private static Set<IMCUProjectCreationProcessOperationProvider>   projectCreationProcessOperationProviderSet   = MCUProjectCreationUiRegistry.getInstance().getProjectCreationProcessOperationProviderSet();
  private static Set<IMCUExampleImportProcessOperationProvider>     exampleImportProcessOperationProviderSet     = MCUProjectCreationUiRegistry.getInstance().getExampleImportProcessOperationProviderSet();

  /* Fields */

  private WizardPage currentPage;


  /* Constructors */

  public STM32ProjectWizardAbstract() {
    super();

    /* Set defaultPageImageDescriptor (Wizard logo) */
    setDefaultPageImageDescriptor(MCUPreferencesPlugin.getImageDescriptor("icons/STM32CubeIDE_icon_64px.png")); //$NON-NLS-1$
  }


  /* Wizard - Overridden Methods */

  @Override
  public void addPages() {
    // instanceof is already false for null. A target page that is not an IWizardPage is left out,
    // and getStartingPage then falls back to the project page in the same way.
    if( (getTargetSetupPage() != null) && (getTargetSetupPage() instanceof IWizardPage) ){
      addPage((IWizardPage)getTargetSetupPage());
    }
    // The order of these addPage calls is the order in which the wizard shows the pages.
    addPage(getProjectSetupPage());
    addPage(getFirmwareSetupPage());
    super.addPages();
  }

  /**
   * Nothing is taken from the workbench or the selection the wizard was opened with.
   */
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
  }

  @Override
  public boolean performFinish() {
    // Returning false tells the JFace wizard dialog that finish did not complete, so the dialog
    // stays open and the user can correct the pages and press Finish again.
    boolean status = false;

    // Runs before the cursor is changed, so an invalid structure only shows the error dialog and
    // keeps the wizard open.
    if (!checkProjectStructureSelection()) {
      return status;
    }

    /* Retrieve Shell cursor */
    final Cursor restoreCursor = getShell().getCursor();
    // A new SWT cursor is an OS resource. The finally block below both restores the previous
    // cursor and disposes this one, even if a branch throws.
    final Cursor overrideCursor = new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT);
    try {
      /* Set wait cursor's display */
      getShell().setCursor(overrideCursor);

      /* Retrieve current page */
      currentPage = getCurrentPage();
      // Clears any error left on the page by an earlier failed finish, so only a message from this
      // attempt is shown.
      if (currentPage != null) {
        /* Reset current page message */
        currentPage.setMessage(null);
      }

      // The example path is taken only when a target selector exists, it reports an example
      // selected, and the IDE descriptor lists at least one IDE for example import. For example,
      // if an example is selected but that list is empty, doProjectCreation runs instead.
      if (    (getTargetSetupPage().getTargetSelector() != null)
           && (getTargetSetupPage().getTargetSelector().isExampleSelected() == true)
           && (MCUEcoSystemIntegrationUiHelper.getIdeDescriptor().getSupportedIDEsOnExampleImport() != null)
           && (MCUEcoSystemIntegrationUiHelper.getIdeDescriptor().getSupportedIDEsOnExampleImport().isEmpty() == false)) {

        /* Run process to manage Example Import */
        status = doExampleImport();
      }
      else {

        /* Run process to manage Project Creation */
        status = doProjectCreation();
      }

      if (status) {
        final IProject project;
        try {
          // The project is looked up again from the project page's location and name. A
          // CoreException here makes the whole finish fail and skips the cleanup runnable, but the
          // finally still restores the cursor.
          project = ProjectUtilities.getProject(getProjectSetupPage().getProjectLocation(), getProjectSetupPage().getProjectName(), false);
        } catch (final CoreException e) {
          MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
          return false;
        }
        // A null project after a reported success still turns the result into a failure.
        if (project != null) {
          // A project that does not exist or is closed keeps the success result but gets no
          // refresh.
          if (project.exists() && project.isOpen()) {
            // A system job runs in the background without being shown in the user's progress
            // views, so finish does not wait for the refresh.
            Job job = new Job("Refresh project " + project.getName()) { //$NON-NLS-1$
              @Override
              protected IStatus run(IProgressMonitor monitor) {
                try
                {
                  // Members are read in the job's thread before the refresh. Selection in the
                  // explorer must happen on the UI thread, which is why it is posted with
                  // asyncExec.
                  final IResource[] members = project.members();
                  Display.getDefault().asyncExec(()-> {
                    IWorkbench workbench = PlatformUI.getWorkbench();
                    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                    IWorkbenchPage page = (window != null) ? window.getActivePage() : null;
                    if (page != null) {
                      // findView returns null when the explorer is not open in the active page,
                      // and then nothing is selected. Selecting the members and then an empty
                      // selection reveals them without leaving them selected.
                      IViewPart view = page.findView(IPageLayout.ID_PROJECT_EXPLORER);
                      if (view != null) {
                        ((ISetSelectionTarget) view).selectReveal(new StructuredSelection(members));
                        ((ISetSelectionTarget) view).selectReveal( new StructuredSelection());
                      }
                    }

                  });

                  // A full-depth refresh brings the workspace in line with the files that were
                  // written to disk during import or generation.
                  project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                } catch ( CoreException e)
                {
                  MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
                }
                // The job always reports OK. A failed members or refresh call is only logged.
                return Status.OK_STATUS;
              }};
              job.setSystem(true);
              job.schedule();
            }
        }
        else {
          status = false;
        }
      }
    } finally {
      // Runs on every exit path after the cursor was set, including the early return when the
      // project lookup throws.
      getShell().setCursor(restoreCursor);
      overrideCursor.dispose();
    }

    if(status){
        try {
          // Runs forked with cancel disabled. The target selector's dispose(true) touches UI, so
          // it is pushed to the display thread with syncExec and the runnable waits for it.
          getContainer().run(true, false, new IRunnableWithProgress() {
              /* (non-Javadoc)
               * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
               */
              @Override
              public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

                monitor.beginTask("Please Wait For Clean Up ...", IProgressMonitor.UNKNOWN);
                final Display display = Display.getDefault();
                display.syncExec(()->getTargetSetupPage().getTargetSelector().dispose(true));
              }
            });
        } catch (final InvocationTargetException | InterruptedException e) {
          MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
        }
      }



    return status;
  }

  /**
   * Every active project that references another project needs that referenced project to be
   * active too. For example, with active {A, B} where B refers to C, the dialog names C and then
   * B, and the method returns false. No structure object means nothing is checked.
   */
  private boolean checkProjectStructureSelection() {
    if(getProjectSetupPage().getProjectStructureObject() != null) {
      Set<ProjectStructureNatureAbstract> selected_projects = getProjectSetupPage().getProjectStructureObject().getActiveProjects();
      // Stops at the first offending project, so only one error dialog is shown per attempt.
      for(ProjectStructureNatureAbstract ps : selected_projects) {
        if(ps.getProjectRef() != null) {
          if(!selected_projects.contains( ps.getProjectRef())) {
            MessageDialog.openError(getShell(), UiMessages.NewProjectWizard_TargetSetupPage_Error_ProjectSelection_InvalidSelection_Title,
                NLS.bind(UiMessages.NewProjectWizard_TargetSetupPage_Error_ProjectSelection_InvalidSelection_Txt, ps.getProjectRef().getName(), ps.getName()));
            return false;
          }
        }
      }
    }
    return true;
  }


  /* Local Methods */

  private boolean doExampleImport() {
    // Runs in two job phases, setup and then copy. It then scans the copied example for .project
    // files and imports them. Most failures set an error on currentPage and return false.
    boolean status = false;

    // Without a target selector there is nothing to copy from. The method returns false without
    // setting a page message.
    if (getTargetSetupPage().getTargetSelector() == null) {
      return status;
    }

    // Must run before the firmware getters below, so they return what the page currently shows.
    getFirmwareSetupPage().forceFirmwareSetupDataUpdate(null, null, null); // Save current firmware setup page data

    // A null page location falls back to the workspace root's file-system path.
    final String exampleLocation = (getProjectSetupPage().getProjectLocation() == null) ? ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() : getProjectSetupPage().getProjectLocation();
    if( new File(exampleLocation).exists() == false){
      // A failure to create the directory is only logged. Any effect shows up later through the
      // jobs' result messages.
      try { Files.createDirectories(new File(exampleLocation).toPath());
      } catch (IOException e) {
        MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      }
    }
    // Captured as final locals so the anonymous job classes below can use them. Both jobs receive
    // the same set of values.
    final String projectName = getProjectSetupPage().getProjectName();
    final String firmwareRepository = getFirmwareSetupPage().getFirmwareRepository();
    final String firmwareName = getFirmwareSetupPage().getFirmwareName();
    final String firmwareVersion = getFirmwareSetupPage().getFirmwareVersion();
    final int libraryCopyModeId = getFirmwareSetupPage().getLibraryCopyModeId();
    final ITargetSelectorAdapter targetSelector = getTargetSetupPage().getTargetSelector();
    final String targetName = getTargetSetupPage().getSelectedTargetName();
    final Shell shell = getShell();
    /* Job: Setup Example Copy From Fw Pack */
    final Job setupExampleCopyFromFwPackJob = new Job( UiMessages.NewProjectFromExampleWizard_ProcessSetupCopyFromFwPack_Job_Label) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        // The job's status is whatever the target selector returns. It is examined after the join
        // through getResult.
        return targetSelector.setupExampleCopy(shell, exampleLocation, projectName, targetName, firmwareRepository, firmwareName, firmwareVersion, libraryCopyModeId, monitor);
      }};

    try {
      // The job is scheduled as a user job. join with a zero timeout waits until the job ends,
      // reporting through the container's monitor, so this block returns only after setup
      // finished.
      getContainer().run(true, false, new IRunnableWithProgress() {

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

          monitor.beginTask(UiMessages.NewProjectFromExampleWizard_FinishProcess_SetupCopyMonitorTask_Txt, IProgressMonitor.UNKNOWN);
          setupExampleCopyFromFwPackJob.setUser(true);
          setupExampleCopyFromFwPackJob.schedule();


          setupExampleCopyFromFwPackJob.join(0, monitor);
          monitor.done();
        }
      });
    } catch (InvocationTargetException e) {
      // Container exceptions are only logged. Whether the phase failed is decided solely from the
      // job result checked next.
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
    } catch (InterruptedException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
    }

    // Failure is signalled by a non-empty result message, not by severity. A result with a null or
    // empty message passes this check.
    if (    (setupExampleCopyFromFwPackJob.getResult() != null)
         && (setupExampleCopyFromFwPackJob.getResult().getMessage() != null)
         && (setupExampleCopyFromFwPackJob.getResult().getMessage().isEmpty() == false) ) {
      // A non-empty example software pack version selects the missing-software message. Otherwise
      // the missing-firmware message is shown.
      currentPage.setMessage((targetSelector.getExampleSwPackVersion().isEmpty() == false)?UiMessages.NewProjectFromExampleWizard_ExampleImport_FailOnSwLack_Txt:UiMessages.NewProjectFromExampleWizard_ExampleImport_FailOnFwLack_Txt, WizardPage.ERROR);
      return status;
    }

    /* Job: Copy Example From Fw Pack */
    final Job copyExampleFromFwPackJob = new Job( UiMessages.NewProjectFromExampleWizard_ProcessCopyFromFwPack_Job_Label) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        // Same arguments as the setup phase. Only the selector operation differs.
        return targetSelector.copyExample(shell, exampleLocation, projectName, targetName, firmwareRepository, firmwareName, firmwareVersion, libraryCopyModeId, monitor);
      }};

    try {
      getContainer().run(true, false, new IRunnableWithProgress() {

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

          monitor.beginTask(UiMessages.NewProjectFromExampleWizard_FinishProcess_CopyMonitorTask_Txt, IProgressMonitor.UNKNOWN);
          copyExampleFromFwPackJob.setUser(true);
          copyExampleFromFwPackJob.schedule();

          copyExampleFromFwPackJob.join(0, monitor);
          monitor.done();
        }
      });
    } catch (InvocationTargetException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
    } catch (InterruptedException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
    }

    // Uses the same rule as the setup phase: only a non-empty result message counts as a copy
    // failure.
    if (    (copyExampleFromFwPackJob.getResult() != null)
         && (copyExampleFromFwPackJob.getResult().getMessage() != null)
         && (copyExampleFromFwPackJob.getResult().getMessage().isEmpty() == false) ) {
      currentPage.setMessage(UiMessages.NewProjectFromExampleWizard_ExampleImport_FailOnCopy_Txt, WizardPage.ERROR);
      return status;
    }

    // Retrieve Example Import Project Structure
    final ExampleProjectStructure exampleProjectStructure = new ExampleProjectStructure(new File(exampleLocation, getProjectSetupPage().getProjectName()).getAbsolutePath());
    // The root is null when no usable .project file was found under the example location joined
    // with the project name.
    if(exampleProjectStructure.getRootProjectDirectory() == null) {
      currentPage.setMessage(UiMessages.NewProjectFromExampleWizard_ExampleImport_FailOnLocalProjectLack_Txt, WizardPage.ERROR);
      return status;
    }

    // Retrieve valid Example Import Process Operation Provider Set
    final Set<IMCUExampleImportProcessOperationProvider> validExampleImportProcessOperationProviderSet = getExampleImportProcessOperationProviderSet(getTargetSetupPage().getSelectedTargetName());

    // Set before branching, so each branch only needs to clear it on failure.
    status = true;

    // With no registered provider valid for the target, Eclipse's smart import job imports the
    // copied example.
    if (validExampleImportProcessOperationProviderSet.isEmpty()) {

      final SmartImportJob importProjectJob = new SmartImportJob(exampleProjectStructure.getRootProjectDirectory(), null , true, true);
      // Limits the import to the directories that directly contain a .project file, instead of
      // everything under the root.
      importProjectJob.setDirectoriesToImport(exampleProjectStructure.getProjectDirectories());
      importProjectJob.setName(UiMessages.NewProjectFromExampleWizard_ProcessImportProject_Job_Label);
      try {
        getContainer().run(true, false, new IRunnableWithProgress() {

          @Override
          public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

            monitor.beginTask(UiMessages.NewProjectFromExampleWizard_FinishProcess_ProjectImportMonitorTask_Txt, IProgressMonitor.UNKNOWN);
            importProjectJob.setUser(true);
            importProjectJob.schedule();
            importProjectJob.join(0, monitor);
            monitor.done();
          }
        });
      } catch (InvocationTargetException e) {
        MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      } catch (InterruptedException e) {
        MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      }

      // Unlike the copy phases, a null or non-OK result counts as a failed import here.
      if((importProjectJob.getResult() == null) || (importProjectJob.getResult().isOK() == false)){
        currentPage.setMessage(UiMessages.NewProjectFromExampleWizard_ExampleImport_FailOnImport_Txt, WizardPage.ERROR);
        status = false;
      }
    }
    else if (validExampleImportProcessOperationProviderSet.size() == 1) {

      // With exactly one valid provider, the provider does the import, receiving this wizard and
      // the scanned structure.
      final IMCUExampleImportProcessOperationProvider validProjectCreationProcessOperationProvider = validExampleImportProcessOperationProviderSet.iterator().next();
      // Call supported example import process operation
      status = validProjectCreationProcessOperationProvider.doExampleImportProcessOperation(this, exampleProjectStructure);
      if(!status){
        currentPage.setMessage(UiMessages.NewProjectFromExampleWizard_ExampleImport_FailOnImport_Txt, WizardPage.ERROR);
      }
    }
    else {
      // Several valid providers leave the choice open, so the import fails without a page message.
      status = false;
    }

    return status;
  }

  /**
   * Describes the .project files found under one copied example location. The root is the
   * directory of the shortest .project path, and projectDirectories is the set of all directories
   * containing one.
   */
  public class ExampleProjectStructure{
    /**
     * Null when no .project file was found.
     */
    private File rootProjectDirectory;
    private Set<File> projectDirectories;
    /**
     * Either null or a non-empty list of paths.
     */
    private List<String> dotprojectFiles;
    public void setDotprojectFiles(List<String> dotprojectFiles) {
		this.dotprojectFiles = dotprojectFiles;
	}

	private ExampleProjectStructure(){}

    /**
     * The .project list must be set first, because the root and directory set are both derived
     * from it. A null list makes both of them null.
     */
    protected ExampleProjectStructure(String exampleLocation) {
      /* .project files recursive search inside example location */
       setDotprojectFiles(getDotProjectFilesFromExampleLocation(exampleLocation));
      /* Retrieve root project directory */
      rootProjectDirectory= getRootProjectDirectory(dotprojectFiles);
      /* Retrieve directories that contain a dotproject file */
      projectDirectories = getProjectDirectories(dotprojectFiles);
    }

    /**
     * Searches recursively for files whose whole name matches the pattern. Returns null both when
     * nothing matches and when every match sits in a directory whose name contains
     * RemoteSystemsTempFiles.
     */
    private List<String> getDotProjectFilesFromExampleLocation(String exampleLocation){
      	/* .project files recursive search inside example location */
        final List<String> dotprojectFiles = FileUtils.findFilesRecursively(new File(exampleLocation), Pattern.compile("^.project$")); //$NON-NLS-1$
        if(dotprojectFiles.isEmpty()){
          return null;
        }
        List<String> _dotprojectFiles = new ArrayList<>();
        for(String dotProjectFile:dotprojectFiles){

          // Only the immediate parent directory's name is tested, and a substring match is enough
          // to drop the file.
          if( !(new File(dotProjectFile).getParentFile().getName().contains("RemoteSystemsTempFiles"))){
        	  _dotprojectFiles.add(dotProjectFile);
          }
        }
        // The filtered entries replace the contents of the list returned by the search, so that
        // list has to be mutable.
        dotprojectFiles.clear();
        dotprojectFiles.addAll(_dotprojectFiles);
        if(dotprojectFiles.isEmpty()){
            return null;
          }
        return dotprojectFiles;
    }

    /**
     * Picks the shortest path string, keeping the earliest on a tie. For example, "/w/ex/.project"
     * (14 chars) beats "/w/ex/CM4/.project" (18 chars), giving the root "/w/ex".
     */
    private File getRootProjectDirectory(List<String> dotprojectFiles){
      if(dotprojectFiles == null || dotprojectFiles.isEmpty()){
        return null;
      }
      else {
        final String _mainDotProjectFile;
        String mainDotProjectFile = dotprojectFiles.get(0); // First .project file taken as default selection

        /* Retrieve shortest .project Path */
        for( String dotProjectFile:dotprojectFiles) {
          if (dotProjectFile.length() < mainDotProjectFile.length()) {
            mainDotProjectFile = dotProjectFile;
          }
        }
        _mainDotProjectFile = mainDotProjectFile;

        /* Retrieve Root Project Directory */
         return new File(_mainDotProjectFile).getParentFile();
      }
    }

    /**
     * Collects the parent directory of each .project file into a HashSet. Duplicates collapse, and
     * iteration order is not defined.
     */
    private Set<File> getProjectDirectories(List<String>  dotprojectFiles){
      if(dotprojectFiles == null || dotprojectFiles.isEmpty()){
        return null;
      }
      else {
        Set<File> projectDirectories = new HashSet<>();

        for( String dotProjectFile:dotprojectFiles) {
          // Repeats the exclusion already applied when the list was built, so the same directories
          // stay out of the import even if the list was replaced through the setter.
          if( !(new File(dotProjectFile).getParentFile().getName().contains("RemoteSystemsTempFiles"))){
            projectDirectories.add(new File(dotProjectFile).getParentFile());
          }
        }
        return projectDirectories;
      }
    }

	/**
	 * Null when the constructor found no usable .project file. doExampleImport tests this before
	 * importing.
	 */
	public File getRootProjectDirectory() {
      return rootProjectDirectory;
    }

    public Set<File> getProjectDirectories() {
      return projectDirectories;
    }

    public List<String> getDotprojectFiles() {
      return dotprojectFiles;
    }
  }



  /**
   * Either generates or updates an IOC file and opens it, or delegates to the single valid
   * provider, possibly after the same IOC step. Any failure closes the active IOC editor and
   * deletes the project if it exists.
   */
  private boolean doProjectCreation() {
    boolean status = false;

    IProject project = null;
    try {
      // A CoreException on this first lookup returns false before anything is generated, so there
      // is nothing to roll back.
      project = ProjectUtilities.getProject(getProjectSetupPage().getProjectLocation(), getProjectSetupPage().getProjectName(), false);
    } catch (final CoreException e) {
      MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
      return status;
    }

    // Must run before the firmware getters are read in either branch.
    getFirmwareSetupPage().forceFirmwareSetupDataUpdate(null, null, null); // Save current firmware setup page data

    final IWorkbench workbench = PlatformUI.getWorkbench();
    final IIntroPart introPart = workbench.getIntroManager().getIntro();
    // Closes the workbench intro part, when one is present, before any editor is opened.
    if (introPart != null) {
      workbench.getIntroManager().closeIntro(introPart);
    }

    final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    window.getActivePage();

    // Turns the page's disable flags into tri-state enable flags. null stays null, true becomes
    // false and false becomes true. multiCpuEnablement on the next line follows the same rule.
    final Boolean trustZoneEnablement = (getProjectSetupPage().isTrustZoneDisabled() == null) ? null : (getProjectSetupPage().isTrustZoneDisabled() == true) ? Boolean.valueOf(false): Boolean.valueOf(true);

    final Boolean multiCpuEnablement  = (getProjectSetupPage().isMultiCpuDisabled() == null) ? null : (getProjectSetupPage().isMultiCpuDisabled() == true) ? Boolean.valueOf(false): Boolean.valueOf(true);

    // Null when the project page has no structure object. It is passed as given to the IOC
    // generator and to the editor's generate call.
    final IIocProjectStructureSelection projectStructureSelection = (getProjectSetupPage().getProjectStructureObject() != null)?getProjectSetupPage().getProjectStructureObject().getProjectStructureSelection():null;

    // Retrieve valid Project Creation Process Operation Provider Set
    final Set<IMCUProjectCreationProcessOperationProvider> validProjectCreationProcessOperationProviderSet = getProjectCreationProcessOperationProviderSet(getTargetSetupPage().getSelectedTargetName());

    // Set before branching. A provider that needs no IOC file is therefore reached with status
    // still true.
    status = true;

    if (validProjectCreationProcessOperationProviderSet.isEmpty()) {

      File _iocFile = null;
      IFile iocFile = null;

      try {
        // Uses the two-argument getProject instead of the lookup above, and a CoreException fails
        // creation at once.
        project = ProjectUtilities.getProject(getProjectSetupPage().getProjectLocation(), getProjectSetupPage().getProjectName());
      } catch (final CoreException e) {
        MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
        return false;
      }

      IocGeneratorProjectRootMode defaultIocGeneratorProjectRootMode = null;
      // The first mode flagged as default wins, so with several flagged the set's iteration order
      // decides.
      for (IocGeneratorProjectRootMode projectRootMode : MCUEcoSystemIntegrationHelper.getIocGenerator().getProjectRootModeSet()) {
        if (projectRootMode.isDefaultSelection()) {
          defaultIocGeneratorProjectRootMode = projectRootMode;
          break;
        }
      }
      IocGeneratorProjectStructureMode defaultIocGeneratorProjectStructureMode = null;
      for (IocGeneratorProjectStructureMode projectStructureMode : MCUEcoSystemIntegrationHelper.getIocGenerator().getProjectStructureModeSet()) {
        if (projectStructureMode.isDefaultSelection()) {
          defaultIocGeneratorProjectStructureMode = projectStructureMode;
          break;
        }
      }

      // In this branch the root and structure modes are always the generator defaults. The project
      // page's option composite is not consulted.
      if (getProjectSetupPage().isIocImportFlow()) {
        _iocFile = MCUEcoSystemIntegrationHelper.getIocGenerator().update(new File(getProjectSetupPage().getIocFile()), project.getLocation().toOSString(), project.getName(),
                                                                          (ProjectLanguageEnum.CPP.equals(getProjectSetupPage().getProjectLanguage())), defaultIocGeneratorProjectRootMode.getId(), defaultIocGeneratorProjectStructureMode.getId(),
                                                                          getFirmwareSetupPage().getCustomFirmwareRepository(),
                                                                          getFirmwareSetupPage().getLibraryCopyModeId());
      }
      else {
        _iocFile = MCUEcoSystemIntegrationHelper.getIocGenerator().generate(project.getLocation().toOSString(), project.getName(),
                                                                            (ProjectLanguageEnum.CPP.equals(getProjectSetupPage().getProjectLanguage())), false, defaultIocGeneratorProjectRootMode.getId(), defaultIocGeneratorProjectStructureMode.getId(),
                                                                            getTargetSetupPage().getSelectedTargetName(), getTargetSetupPage().getSelectedTargetCpn(),
                                                                            getFirmwareSetupPage().getFirmwareRepository(), getFirmwareSetupPage().getFirmwareName(), getFirmwareSetupPage().getFirmwareVersion(),
                                                                            getFirmwareSetupPage().getCustomFirmwareRepository(),
                                                                            getFirmwareSetupPage().getLibraryCopyModeId(), trustZoneEnablement, multiCpuEnablement, projectStructureSelection);
      }

      // Only the file name of the generator's result is kept, resolved at the project root. For
      // example, a returned /tmp/x/Foo.ioc maps to the project file Foo.ioc.
      iocFile = (_iocFile != null) ? project.getFile(_iocFile.getName()) : null;

      // A null result from the generator fails creation, which then rolls back.
      status = (iocFile != null);
      if(status){

        // Opens the IOC file in its editor and asks that editor to generate the project. Creation
        // succeeds only if generate reports true.
        status = doOpenIocEditor(iocFile, projectStructureSelection);
      }
    }
    else if (validProjectCreationProcessOperationProviderSet.size() == 1) {

      // With exactly one provider valid for the target, the provider may require the IOC step
      // first and then runs its own operation.
      final IMCUProjectCreationProcessOperationProvider validProjectCreationProcessOperationProvider = validProjectCreationProcessOperationProviderSet.iterator().next();

      /* Examine if IOC file generation is required by supported Project Creation Process Operation */
      if (validProjectCreationProcessOperationProvider.isIocGenerationRequired()) {

        File _iocFile = null;
        IFile iocFile = null;

        try {
          project = ProjectUtilities.getProject(getProjectSetupPage().getProjectLocation(), getProjectSetupPage().getProjectName());
        } catch (final CoreException e) {
          MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
          return false;
        }

        // Retrieve Target Selection
        final String targetName = getTargetSetupPage().getSelectedTargetName();

        // Retrieve Target CPN
        final String targetCpn = getTargetSetupPage().getSelectedTargetCpn();

        // Retrieve Firmware Name
        final String firmwareName = getFirmwareSetupPage().getFirmwareName();

        // Retrieve Firmware Version
        final String firmwareVersion = getFirmwareSetupPage().getFirmwareVersion();

        // Retrieve Firmware Repository
        final String firmwareRepository = getFirmwareSetupPage().getFirmwareRepository();

        // Retrieve Default Library Copy Mode
        IocGeneratorLibraryCopyMode defaultIocGeneratorLibraryCopyMode = null;
        // Default library copy mode, used only when the firmware page has no library copy mode id.
        // The root and structure defaults below work the same way for their ids.
        for (IocGeneratorLibraryCopyMode libraryCopyMode : MCUEcoSystemIntegrationHelper.getIocGenerator().getLibraryCopyModeSet(true)) {
          if (libraryCopyMode.isDefaultSelection()) {
            defaultIocGeneratorLibraryCopyMode = libraryCopyMode;
            break;
          }
        }

        // Retrieve Default Project Root Mode
        IocGeneratorProjectRootMode defaultIocGeneratorProjectRootMode = null;
        for (IocGeneratorProjectRootMode projectRootMode : MCUEcoSystemIntegrationHelper.getIocGenerator().getProjectRootModeSet()) {
          if (projectRootMode.isDefaultSelection()) {
            defaultIocGeneratorProjectRootMode = projectRootMode;
            break;
          }
        }

        // Retrieve Default Project Structure Mode
        IocGeneratorProjectStructureMode defaultIocGeneratorProjectStructureMode = null;
        for (IocGeneratorProjectStructureMode projectStructureMode : MCUEcoSystemIntegrationHelper.getIocGenerator().getProjectStructureModeSet()) {
          if (projectStructureMode.isDefaultSelection()) {
            defaultIocGeneratorProjectStructureMode = projectStructureMode;
            break;
          }
        }

        // Null ids fall back to the defaults one by one. For example, a root id of 2 and a null
        // structure id give root 2 and the default structure id.
        Integer projectRootModeId = getProjectSetupPage().getProjectSetupOptionComposite().getProjectRootModeId();
        Integer projectStructureModeId = getProjectSetupPage().getProjectSetupOptionComposite().getProjectStructureModeId();

        // Retrieve Library Copy Mode
        Integer libraryCopyModeId = getFirmwareSetupPage().getLibraryCopyModeId();

        // Retrieve Custom Firmware Repository
        String customFirmwareRepository = getFirmwareSetupPage().getCustomFirmwareRepository();

        /* Generate IOC file */
        if (getProjectSetupPage().isIocImportFlow()) {
          _iocFile = MCUEcoSystemIntegrationHelper.getIocGenerator().update(new File(getProjectSetupPage().getIocFile()), project.getLocation().toOSString(), project.getName(), (ProjectLanguageEnum.CPP.equals(getProjectSetupPage().getProjectLanguage())),
                                                                            ((projectRootModeId == null) ? defaultIocGeneratorProjectRootMode.getId() : projectRootModeId.intValue()),
                                                                            ((projectStructureModeId == null) ? defaultIocGeneratorProjectStructureMode.getId() : projectStructureModeId.intValue()),
                                                                            customFirmwareRepository, ((libraryCopyModeId == null) ? defaultIocGeneratorLibraryCopyMode.getId() : libraryCopyModeId.intValue()));
        }
        else {
          _iocFile = MCUEcoSystemIntegrationHelper.getIocGenerator().generate(project.getLocation().toOSString(), project.getName(), (ProjectLanguageEnum.CPP.equals(getProjectSetupPage().getProjectLanguage())), false,
                                                                              ((projectRootModeId == null) ? defaultIocGeneratorProjectRootMode.getId() : projectRootModeId.intValue()),
                                                                              ((projectStructureModeId == null) ? defaultIocGeneratorProjectStructureMode.getId() : projectStructureModeId.intValue()),
                                                                              targetName, targetCpn, firmwareRepository, firmwareName, firmwareVersion, customFirmwareRepository,
                                                                              ((libraryCopyModeId == null) ? defaultIocGeneratorLibraryCopyMode.getId() : libraryCopyModeId.intValue()), trustZoneEnablement, multiCpuEnablement, projectStructureSelection);
        }

        iocFile = (_iocFile != null) ? project.getFile(_iocFile.getName()) : null;

        status = (iocFile != null);
        if(status){
          status = doOpenIocEditor(iocFile, projectStructureSelection);
        }
      }

      // The provider runs only when the IOC step succeeded, or when no IOC step was required.
      if(status){
        // Call supported project creation process operation
        status = validProjectCreationProcessOperationProvider.doProjectCreationProcessOperation(this);
      }
    }
    else {
      // More than one valid provider is treated as a failure and rolled back below.
      status = false;
    }

    // Rollback closes whichever IOC editor is active, discarding unsaved changes, and deletes the
    // project only if it exists in the workspace.
    if(!status){
      final IIocEditorAdapter iocEditor = MCUEcoSystemIntegrationUiHelper.getActiveIocEditor();
      if(iocEditor != null){
        workbench.getActiveWorkbenchWindow().getActivePage().closeEditor(iocEditor, false);
      }

      if(project != null && project.exists()){
        ProjectUtilities.deleteProject(project, true);
      }
    }

    return status;
  }



	/**
	 * Runs _doOpenIocEditor in the container's forked thread with cancel disabled. The result
	 * comes back through an AtomicReference, because the anonymous runnable cannot assign a local.
	 */
	private boolean doOpenIocEditor(final IFile iocFile, final IIocProjectStructureSelection projectStructureSelection) {
		if (iocFile != null) {
			final AtomicReference<Boolean> status = new AtomicReference<Boolean>();
			// Starts at false, so a container exception before the runnable sets it yields false.
			status.set(false);
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) {
					monitor.beginTask(UiMessages.NewProjectWizard_WaitForCompletion_Txt,
							IProgressMonitor.UNKNOWN);
					status.set(_doOpenIocEditor(iocFile, projectStructureSelection));
				}
			};
			try {
				getContainer().run(true, false, runnable);
			} catch (InvocationTargetException | InterruptedException e) {
				MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
			}
			return status.get();
		}

		return false;
	}

	/**
	 * Posts the editor work to the display thread and polls until it finishes. It must not be
	 * called on that thread, because the posted runnable can only run there.
	 */
	private boolean _doOpenIocEditor(final IFile iocFile, final IIocProjectStructureSelection projectStructureSelection) {
		if (iocFile != null) {

			final AtomicReference<Boolean> status = new AtomicReference<Boolean>();
			status.set(false);

			final AtomicReference<Boolean> done = new AtomicReference<Boolean>();
			done.set(false);
			final Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The default editor is looked up by file name. With no editor registered
						// for it, the result stays false.
						IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
								.getDefaultEditor(iocFile.getName());
						if (desc != null) {
							try {
								IWorkbenchWindow activeWorkBenchWindow = PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow();
								if (activeWorkBenchWindow != null) {
									final IWorkbenchPage page = activeWorkBenchWindow.getActivePage();
									if (page != null) {
										// The IOC editor that is active after opening is the one
										// asked to generate, for the project of the file it shows.
										page.openEditor(new FileEditorInput(iocFile), desc.getId());
										final IIocEditorAdapter iocEditor = MCUEcoSystemIntegrationUiHelper
												.getActiveIocEditor();
										if (iocEditor != null) {
											if (iocEditor.generate(
													((IFileEditorInput) iocEditor.getEditorInput()).getFile()
															.getProject(),
													false, projectStructureSelection)) {
												status.set(true);
											}
										}
									}
								}
							} catch (final PartInitException e) {
								// A failed editor opening is only logged and leaves the result
								// false.
								MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
							}
						}
					} finally {
						// Set in finally so the polling loop ends even when the editor code
						// throws.
						done.set(true);
					}
				}
			});

			// Wait for completion
			while (done.get() == false) {
				try {
					// Checks the done flag every 200 ms. An interrupt is logged and polling
					// continues.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
				}
			}
			// Reads the result only after done is true, so the UI runnable has already decided it.
			return status.get();
		}
		return false;

	}



  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.Wizard#canFinish()
   */
  @Override
  public boolean canFinish() {

    // Finish is enabled only when every added page reports complete, whether or not the user
    // visited it.
    for(final IWizardPage page: this.getPages()) {
      if (page.isPageComplete() == false) {
        return false;
      }
    }
    return true;
  }

  /* Static Methods */

  protected static Set<IMCUProjectCreationProcessOperationProvider> getProjectCreationProcessOperationProviderSet(final String targetName) {
    // Builds a new set on each call with the providers whose isValid accepts the target name.
    // Callers branch on whether it holds zero, one or more providers.
    Set<IMCUProjectCreationProcessOperationProvider> projectCreationProcessOperationSet = new HashSet<>();

    for (final IMCUProjectCreationProcessOperationProvider projectCreationProcessOperationProvider: projectCreationProcessOperationProviderSet) {
      if (projectCreationProcessOperationProvider.isValid(targetName) == true) {
        projectCreationProcessOperationSet.add(projectCreationProcessOperationProvider);
      }
    }

    return projectCreationProcessOperationSet;
  }

  protected static Set<IMCUExampleImportProcessOperationProvider> getExampleImportProcessOperationProviderSet(final String targetName) {
    // Same filtering over the example import providers, again returning a new set on each call.
    Set<IMCUExampleImportProcessOperationProvider> exampleImportProcessOperationSet = new HashSet<>();

    for (final IMCUExampleImportProcessOperationProvider exampleImportProcessOperationProvider: exampleImportProcessOperationProviderSet) {
      if (exampleImportProcessOperationProvider.isValid(targetName) == true) {
        exampleImportProcessOperationSet.add(exampleImportProcessOperationProvider);
      }
    }

    return exampleImportProcessOperationSet;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.Wizard#needsProgressMonitor()
   */
  @Override
  public boolean needsProgressMonitor() {
    // The getContainer().run calls above report through the dialog's progress monitor, which the
    // wizard dialog provides only when this returns true.
    return true;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
   */
  @Override
  public IWizardPage getStartingPage() {
	  // Mirrors addPages: the target page comes first only when it is an IWizardPage.
	  if( (getTargetSetupPage() != null) && (getTargetSetupPage() instanceof IWizardPage)){
		  return(IWizardPage) getTargetSetupPage();
	  }
	  return getProjectSetupPage();
  }


  /**
   * @return the visible page (null when no page is visible)
   */
  private WizardPage getCurrentPage() {
    /* Retrieve current page */
    for (IWizardPage page: getPages()) {
      // The first page whose control is visible is taken as the current page.
      if (page.getControl().isVisible()) {
        return (WizardPage) page;
      }
    }
    return null;
  }
}
