/*
 * Builds an empty project through two pages: a target selector page with MCU and board tabs, then
 * a project setup page. Both pages are created on first request and cached in fields, so every
 * caller shares the same instances. On finish, the wizard checks that each active project
 * structure's referenced project is also selected. It then hands creation to the single registered
 * process-operation provider and deletes the project if that fails. On success it schedules a
 * background job that refreshes the project and reveals it in Project Explorer.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureNatureAbstract;
import com.st.stm32cube.common.projectcreation.ui.UiMessages;
import com.st.stm32cube.common.projectcreation.ui.registry.IMCUProjectCreationProcessOperationProvider;
import com.st.stm32cube.common.projectcreation.ui.registry.MCUProjectCreationUiRegistry;
import com.st.stm32cube.common.projectcreation.ui.wizard.IFirmwareSetupPage;
import com.st.stm32cube.common.projectcreation.ui.wizard.ISTM32ProjectWizard;
import com.st.stm32cube.common.projectcreation.ui.wizard.ITargetSetupPage;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Neither getTargetSetupPage nor getFirmwareSetupPage supplies a page here; both return null, and
 * the target choice comes from the empty-project selector page instead.
 */
public class EmptyProjectWizard extends Wizard implements INewWizard, ISTM32ProjectWizard, ISTM32EmptyProjectWizard {

    /**
     * Stays null until getProjectSetupPage first runs; always read it through that getter.
     */
    IEmptyProjectSetupPage     emptyProjectSetupPage = null;
    /**
     * Stays null until getTargetSelectorPage first runs; always read it through that getter.
     */
    IEmptyTargetSelectorPage emptyTargetSelector = null;
    
    /**
     * Used as the title of the target selector page.
     */
    final String PAGE_TITLE_CREATE_EMPTY_PROJECT = "Create STM32CubeIDE Empty Project";

    // ---------------------------------------------------------------------
   //
    // Wizard class implementation
    //
    // ---------------------------------------------------------------------
    @Override
    public boolean performFinish() {
        // Stays false when the structure check fails, so returning it keeps the wizard open with
        // nothing created.
        boolean status = false;

        // Validation runs before any creation work, so an invalid selection leaves the workspace
        // untouched.
        if (!checkProjectStructureSelection()) {
            return status;
        }
        status = doProjectCreation();
        if (status) {
            IProject  project;
            try {
                // The project handle is resolved again after creation from the same location and
                // name that the setup page supplied to the provider.
                project = ProjectUtilities.getProject(getProjectSetupPage().getProjectLocation(),getProjectSetupPage().getProjectName(),false);
            } catch (CoreException e) {
                MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
                return false;
            }
            // A null handle after a successful creation still makes performFinish return false.
            if(project!=null) {
              // A project that is missing or closed skips the refresh job, but performFinish still
              // returns true.
              if(project.exists() && project.isOpen()) {
              // The job keeps the refresh off the UI thread while the wizard closes.
              Job job = new Job("Refresh project " + project.getName()) {
                
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                  try {
                    IResource[] members;
                    // Members are read before the refresh, so the selection below uses the
                    // resources known at this moment.
                    members = project.members();
                    // Workbench and view access must happen on the display thread, hence the
                    // asynchronous hand-off from this job thread.
                    Display.getDefault().asyncExec(() -> {
                        IWorkbench workbench = PlatformUI.getWorkbench();
                        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                        IWorkbenchPage page = (window != null) ? window.getActivePage() : null;
                        if(page!=null) {
                            // When Project Explorer is not open, nothing is revealed, and the
                            // refresh still runs.
                            IViewPart view = page.findView(IPageLayout.ID_PROJECT_EXPLORER);
                            if (view != null) {
                                ((ISetSelectionTarget) view).selectReveal(new StructuredSelection(members));
                                ((ISetSelectionTarget) view).selectReveal(new StructuredSelection());
                              }
                        }
                    });
                    // A depth-infinite refresh brings the workspace in line with everything under
                    // the project on disk.
                    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                  } catch (CoreException e) {
                    // Errors are only logged; the job still reports OK.
                    MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
                  }
    
                  return Status.OK_STATUS;
                }
              };
              // A system job does not appear in the usual progress views.
              job.setSystem(true);
              job.schedule();
              }
            }else {
                return false;
            }
        }
        return status;
    }

    /**
     * Returns true when there is no structure object. For example, if active structure A refers to
     * B but B is not active, it shows an error naming B and A and returns false.
     */
    private boolean checkProjectStructureSelection() {
        if (getProjectSetupPage().getProjectStructureObject() != null) {
            Set<ProjectStructureNatureAbstract> selected_projects = getProjectSetupPage()
                    .getProjectStructureObject().getActiveProjects();

            for (ProjectStructureNatureAbstract ps : selected_projects) {
                if (ps.getProjectRef() != null) {
                    // The referenced project must also be in the active set; otherwise the first
                    // offending entry stops the check.
                    if (!selected_projects.contains(ps.getProjectRef())) {
                        MessageDialog.openError(getShell(),
                                UiMessages.NewProjectWizard_TargetSetupPage_Error_ProjectSelection_InvalidSelection_Title,
                                NLS.bind(UiMessages.NewProjectWizard_TargetSetupPage_Error_ProjectSelection_InvalidSelection_Txt,
                                ps.getProjectRef().getName(), ps.getName()));
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns true only when the single provider reports success; any failure removes the project
     * if it already exists.
     */
    private boolean doProjectCreation() {
        IProject  project=null;
        try {
			// The handle is taken before creation so that a partly created project can be deleted
			// afterwards.
			project = ProjectUtilities.getProject(getProjectSetupPage().getProjectLocation(),getProjectSetupPage().getProjectName(),false);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
			return false;
		}
        IWorkbench workbench = PlatformUI.getWorkbench();
        IIntroPart intro = workbench.getIntroManager().getIntro();
        // The intro part is closed so the workbench, not the welcome screen, is shown once the
        // project is created.
        if (intro != null)
            workbench.getIntroManager().closeIntro(intro);

        // Take the active workbench and page (where the project is to be inserted)
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();

        // Exactly one project creation process operation provider is expected
        Set<IMCUProjectCreationProcessOperationProvider> validProjectCreationProcessOperationProviderSet = MCUProjectCreationUiRegistry
                .getInstance()
                .getProjectCreationProcessOperationProviderSet();
        boolean status = true;
        // Zero providers or more than one both give false, and no creation is attempted.
        if (validProjectCreationProcessOperationProviderSet.size() == 1) {
            IMCUProjectCreationProcessOperationProvider validProjectCreationProcessOperationProvider = validProjectCreationProcessOperationProviderSet
                    .iterator().next();
            if (status) {
                status = validProjectCreationProcessOperationProvider.doProjectCreationProcessOperation(getProjectSetupPage());
            }
        } else
            status = false;

        // Cleanup removes whatever the failed attempt left in the workspace.
        if (!status && project.exists())
            ProjectUtilities.deleteProject(project,true);

        return status;
    }

    // ---------------------------------------------------------------------
    //
    // INewWizard interface implementation
    //
    // ---------------------------------------------------------------------

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // The workbench and selection arguments are not used.
        setWindowTitle("STM32CubeIDE Empty Project");
        setNeedsProgressMonitor(true);
    }

    /***
     * Adds the target selector page and the project setup page
     */
    @Override
    public void addPages() {
        // The order of these calls sets the page order, with the target choice first.
        addPage(getTargetSelectorPage());
        addPage(getProjectSetupPage());
    }

    // ---------------------------------------------------------------------
    //
    // ISTM32EmptyProjectWizard interface implementation
    //
    // ---------------------------------------------------------------------

    private class TargetSelectorPage extends WizardPage implements IEmptyTargetSelectorPage   {

        /**
         * This and the board selector are built in the constructor, before any controls exist.
         */
        MCUTargetSelector                 mcuTargetSelector;
        BoardTargetSelector                boardTargetSelector;
        /**
         * Decides which tab answers getSelectedTarget. It starts as the MCU selector because that
         * tab is created first and shown initially.
         */
        IEmptyTargetSelector          activeTargetSelector;

        protected TargetSelectorPage(String pageName, IWizard wizard) {
            super(pageName);
            mcuTargetSelector = new MCUTargetSelector(wizard);
            activeTargetSelector=mcuTargetSelector;
            boardTargetSelector = new BoardTargetSelector(wizard);
            setTitle(PAGE_TITLE_CREATE_EMPTY_PROJECT);
            setDescription("Select device to start project creation");
            setWizard(wizard);
        }

        @Override
        public void createControl(Composite parent) {
            // The page's control is this composite, which hosts the tab folder with zero margins.
            Composite baseComposite = new Composite(parent, SWT.NONE);
            setControl(baseComposite);
            GridLayout layout = new GridLayout();
            layout.marginWidth=0;
            layout.marginHeight=0;
            baseComposite.setLayout(layout);
            TabFolder body = new TabFolder(baseComposite, SWT.NONE);
            TabItem mcuTab = new TabItem(body, SWT.NONE);
            mcuTab.setText("MCU/MPU Selector");
            // Each selector builds its view as a child of the TabFolder, which SWT requires for a
            // control set on a TabItem.
            mcuTab.setControl(mcuTargetSelector.createView(body, SWT.NONE));
            TabItem boardTab = new TabItem(body, SWT.NONE);
            boardTab.setText("Board Selector");
            boardTab.setControl(boardTargetSelector.createView(body, SWT.NONE));
            body.setLayoutData(new GridData(GridData.FILL_BOTH));
            // Switching tabs changes which selector supplies the target. updateButtons makes the
            // container re-query canFlipToNextPage and canFinish, so Next and Finish follow the
            // new tab's selection.
            body.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                      TabItem selectedItem = (TabItem) e.item;
                      if (selectedItem.equals(mcuTab)) {
                        activeTargetSelector=mcuTargetSelector;
                      }
                      if (selectedItem.equals(boardTab)) {
                        activeTargetSelector=boardTargetSelector;
                      }
                      updateWizardButton();
                }
            });
            setControl(baseComposite);

        }

        @Override
        public String getSelectedTarget() {
            // Returns null when no selector is active rather than failing.
            if(activeTargetSelector==null) {
                return null;
            }
            return  activeTargetSelector.getSelectedTarget();
        }

        @Override
        public boolean canFlipToNextPage() {
            if(activeTargetSelector==null) {
                return false;
            }
            // A null or empty target disables Next and, through the wizard's canFinish, Finish
            // too.
            if(activeTargetSelector.getSelectedTarget()==null ||  activeTargetSelector.getSelectedTarget().isEmpty()) {
                return false;
            }
            return true;
        }

        @Override
        public Set<CpuCoreEnum> getSelectedTargetCpuCores() {
          // Returns an empty set when no target is selected or the name is unknown to the product
          // database. Duplicate cores from several CPUs collapse into one entry.
          HashSet<CpuCoreEnum>  cpuCores = new HashSet<>();
          String targetName = getSelectedTarget();
          if(targetName!=null) {
            ITargetObject target = MCUProductDbResources.getInstance().getTarget(targetName);
            if(target!=null) {
              Collection<Cpu> cpus = target.getCpus();
              for(Cpu cpu:cpus) {
                cpuCores.add(cpu.getCpuCore());
              }
              return cpuCores;
            }
          }
          return cpuCores;
        }
    }
    /**
     * Requires the wizard to be inside a container; it is only called from the tab listener, which
     * fires after the page is shown.
     */
    private void updateWizardButton() {
        getContainer().updateButtons();
    }
    @Override
    public ITargetSetupPage getTargetSetupPage() {
        return null;
    }

    @Override
    public IEmptyProjectSetupPage getProjectSetupPage() {
        // Lazy creation lets addPages and performFinish work on the same page instance.
        if (emptyProjectSetupPage == null) {
        	emptyProjectSetupPage = new EmptyProjectSetupPage();
        }
        return emptyProjectSetupPage;
    }

    @Override
    public IFirmwareSetupPage getFirmwareSetupPage() {
        return null;
    }

    @Override
    public String getSelectedTargetName() {
        // Answers with the target of whichever tab is currently active.
        return getTargetSelectorPage().getSelectedTarget();
    }

    public IEmptyTargetSelectorPage getTargetSelectorPage() {
        if (emptyTargetSelector == null)
        {
        	// The page is given this wizard so its selectors are constructed with the same wizard
        	// reference.
        	emptyTargetSelector = new TargetSelectorPage("Target Selector",this);
        }
        return emptyTargetSelector;
    }
    
    @Override
    public Set<CpuCoreEnum> getSelectedTargetCpuCores() {
        // Cores are derived from the active tab's target; the set is empty when nothing is
        // selected.
        return getTargetSelectorPage().getSelectedTargetCpuCores();
    }

    @Override
    public boolean canFinish() {
       // Besides every page being complete, Finish needs a non-empty target in the active tab.
       // This keeps Finish disabled after a tab switch to a selector with nothing chosen.
       if(super.canFinish() && getTargetSelectorPage().canFlipToNextPage()) {
           return true;
       }
       return false;
    }
}
