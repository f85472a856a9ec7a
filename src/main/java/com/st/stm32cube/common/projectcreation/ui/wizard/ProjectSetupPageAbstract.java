/*
 * Builds the wizard page where the user names a new MCU project, picks its location and language,
 * and sets TrustZone, multi-CPU, project-structure and contributed option groups according to the
 * flow and the selected target. createControl builds every widget once. setVisible re-syncs with
 * the target setup page each time the page is shown, and calls setOptionGroupComposite to rebuild
 * the target-dependent groups when the selected target name changes. Text and checkbox edits go
 * through checkPage, which validates the ioc file, then the name, then the location, writes the
 * page message and the shared isValid flag, and sets completion. In the ioc import flow, editing
 * the ioc path drives doOnIocFileSetup, which selects the target and pushes the name, TrustZone,
 * multi-CPU and firmware settings read from that file.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.ecosystemintegration.core.MCUEcoSystemIntegrationHelper;
import com.st.stm32cube.common.ecosystemintegration.registry.IIocTrustZoneSelection;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureCreationFactory;
import com.st.stm32cube.common.projectcreation.ui.UiMessages;
import com.st.stm32cube.common.projectcreation.ui.projectStructure.IProjectStructureComposite;
import com.st.stm32cube.common.projectcreation.ui.projectStructure.ProjectStructureCompositeFactory;
import com.st.stm32cube.common.projectcreation.ui.projectStructure.TrustZoneContextOptionsComposite;
import com.st.stm32cube.common.projectcreation.ui.registry.IMCUProjectCreationWizardProjectOptionsGroupProvider;
import com.st.stm32cube.common.projectcreation.ui.registry.MCUProjectCreationUiRegistry;
import com.st.stm32cube.common.projectcreation.ui.utils.RadioButtonGroup;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract project Setup page implementation
 * 
 *
 */
abstract public class ProjectSetupPageAbstract extends WizardPage 
implements IProjectSetupPage
{
  private Composite pageRootComposite;
  private Composite mainProjectSetupOptionGroupComposite;
  /**
   * Holds the language, target adapter and project structure groups. Because it is created first
   * inside mainProjectSetupOptionGroupComposite, contributed option composites added to that
   * parent later appear below these common groups.
   */
  private Composite mainCommonProjectSetupOptionGroupComposite;
  
  private Text iocFileText;
  private Button iocFileBrowseButton;
  /**
   * The option group composite currently in effect. It starts as a hidden placeholder, and
   * setOptionGroupComposite replaces it with one contributor's composite, an error composite or a
   * fresh placeholder. isPageComplete and canFlipToNextPage both defer to it.
   */
  private MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract projectSetupProjectOptionsComposite;
  
  /**
   * Last target name seen by setOptionGroupComposite. A different incoming name marks the target
   * as updated and resets both adapter flags. lockTrustZoneButton also matches against this value.
   */
  private String targetName;
  
  private Text projectNameText;
  private Button useDefaultProjectLocationCheckButton;
  private Label projectLocationLabel;
  private Text projectLocationText;
  private Button projectLocationBrowseButton;
  private Button projectRemoveButton;
  private Button cLangButton;
  private Button cppLangButton;
  private Group targetAdapterOptionsGroup;
  private Group  projectStructureOptionsGroup;
  IProjectStructureComposite projectStructureOptionsComposite;
  private Group iocFileGroup;
  private Group projectNameGroup;
  private Group projectSetupOptionGroup;
  private Group languageOptionsGroup;
  private RadioButtonGroup languageButtonGroup;
  private Button trustZoneEnableButton;
  /**
   * Mirror of the TrustZone checkbox. It is reset to false on every target change and forced by
   * lockTrustZoneButton for the listed targets, and isTrustZoneDisabled reports its negation.
   */
  private boolean  isTrustZoneEnabled = false;
  private Button multiCpuEnableButton;
  /**
   * Mirror of the multi-CPU checkbox. It defaults to true and is reset to true on every target
   * change.
   */
  private boolean isMultiCpuEnabled = true;
  
  
  /**
   * Result of whichever validation step ran last. isIocFileValid, isProjectNameValid and
   * isProjectLocationValid each overwrite it, so a later step can replace the verdict of an
   * earlier one.
   */
  private boolean isValid;
  /**
   * Seeded from isExampleImportFlow. setVisible then updates it whenever the target selector's
   * example selection no longer matches it.
   */
  private boolean isExampleImportMode;
  /**
   * Example name last copied into the name field. isPageComplete stays false while the selected
   * example differs from it, which forces setVisible to sync the name before the page can finish.
   */
  private String currentExampleProjectName;
   TrustZoneContextOptionsComposite trustZoneContextOptionsComposite;
  
  public ProjectSetupPageAbstract()
  {
    super(UiMessages.NewProjectWizard_ProjectSetupPage_PageTitle_Text);
    setDescription(UiMessages.NewProjectWizard_ProjectSetupPage_PageDescription_Text);
    // Initial mode only. setVisible compares it with the target selector and switches it, and the
    // project name, when the two disagree.
    this.isExampleImportMode = isExampleImportFlow();
  }
  
  /**
   * Widgets are created top to bottom, and some listeners call checkPage as soon as text is set,
   * so creation order matters. Validation that runs before the remove button and option composite
   * exist copes because the name is still empty and the location step checks the options composite
   * for null. The full ioc setup runs only at the end, once every group it touches exists.
   */
  @Override
  public void createControl(Composite parent)
  {
    pageRootComposite = new Composite(parent, SWT.NONE);
    pageRootComposite.setLayout(new GridLayout());
    pageRootComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    //Ioc file option group composite
    iocFileGroup = new Group(pageRootComposite, SWT.NONE);
    iocFileGroup.setLayout(new GridLayout(3,false));
    iocFileGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    iocFileGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_IocFileGroup_Label);
    
    Label iocFileLabel = new Label(iocFileGroup, SWT.NONE);
    iocFileLabel.setText(UiMessages.NewProjectWizard_ProjectSetupPage_IocFile_Label);
    
    iocFileText = new Text(iocFileGroup, SWT.BORDER );
    GridData iocFileGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
    iocFileGridData.widthHint = 100;
    iocFileText.setLayoutData(iocFileGridData);
    iocFileText.setFocus();
    // Fires on every edit, including the text set from the browse dialog, so each change re-reads
    // and re-validates the ioc file.
    iocFileText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        doOnIocFileSetup();
      }
    });
    
    iocFileBrowseButton = new Button(iocFileGroup, SWT.PUSH);
    iocFileBrowseButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseIocFileButton_Label);
    iocFileBrowseButton.addSelectionListener(new SelectionAdapter() 
    {
      @Override
      public void widgetSelected(SelectionEvent event) 
      {
        // The dialog opens at the current text as filter path and shows only files ending in .ioc.
        // On cancel open returns null and the field is left unchanged.
        FileDialog dlg = new FileDialog(iocFileGroup.getShell());
        dlg.setFilterPath(iocFileText.getText());
        dlg.setText(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseIocFileDialog_Title);
        dlg.setFilterExtensions(new String[] { "*.ioc" });
        String file = dlg.open();
        if (file != null)
        {
          iocFileText.setText(file);
        }
      }
    });
    iocFileBrowseButton.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
    
    
    //Project name option group composite
    projectNameGroup = new Group(pageRootComposite, SWT.NONE);
    projectNameGroup.setLayout(new GridLayout(3,false));
    projectNameGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    projectNameGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectGroup_Label);
    
    Label projectNameLabel = new Label(projectNameGroup, SWT.NONE);
    projectNameLabel.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectName_Label);
    
    projectNameText = new Text(projectNameGroup, SWT.BORDER);
    // Spans two columns so that the label and the text fill the three-column row of the group.
    GridData projectNameGridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
    projectNameGridData.widthHint = 100;
    projectNameText.setLayoutData(projectNameGridData);
    projectNameText.setFocus();
    projectNameText.addModifyListener(new ModifyListener() 
    {
      @Override
      public void modifyText(ModifyEvent e) 
      {
        checkPage();
      }
    });
    
    useDefaultProjectLocationCheckButton = new Button(projectNameGroup, SWT.CHECK);
    useDefaultProjectLocationCheckButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_DefaultProjectLocationUsage_Label);
    useDefaultProjectLocationCheckButton.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, true, 3, 1));
    useDefaultProjectLocationCheckButton.addSelectionListener(new SelectionListener() 
    {
      @Override
      public void widgetSelected(SelectionEvent e) 
      {
        // A checked box disables the location widgets and refills them with the workspace root.
        // While the box is checked, getProjectLocation returns null whatever the text shows.
        setProjectLocationSelectionEnabled(!useDefaultProjectLocationCheckButton.getSelection());
        if (useDefaultProjectLocationCheckButton.getSelection())
        {
          setDefaultProjectLocation();
        }
        checkPage();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
    useDefaultProjectLocationCheckButton.setSelection(true);
    
    projectLocationLabel = new Label(projectNameGroup, SWT.CENTER);
    projectLocationLabel.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectLocation_Label);
    
    projectLocationText = new Text(projectNameGroup, SWT.BORDER);
    setDefaultProjectLocation();
    GridData projectLocationGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
    projectLocationGridData.widthHint = 100;
    projectLocationText.setLayoutData(projectLocationGridData);
    
    projectLocationBrowseButton = new Button(projectNameGroup, SWT.PUSH);
    projectLocationBrowseButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseProjectLocationButton_Label);
    projectLocationBrowseButton.addSelectionListener(new SelectionAdapter() 
    {
      @Override
      public void widgetSelected(SelectionEvent event) 
      {
        // Same pattern as the ioc browser: the dialog starts at the current location text, and
        // cancel leaves the text unchanged.
        DirectoryDialog dlg = new DirectoryDialog(projectNameGroup.getShell());
        dlg.setFilterPath(projectLocationText.getText());
        dlg.setText(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseProjectLocationDialog_Title);
        dlg.setMessage(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseProjectLocationDialog_Text);
        String dir = dlg.open();
        if (dir != null)
        {
          projectLocationText.setText(dir);
        }
      }
    });
    projectLocationText.addModifyListener(new ModifyListener() 
    {
      @Override
      public void modifyText(ModifyEvent e) 
      {
        checkPage();
      }
    });
    setProjectLocationSelectionEnabled(!useDefaultProjectLocationCheckButton.getSelection());
    projectLocationBrowseButton.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
    
    projectRemoveButton = new Button(projectNameGroup, SWT.PUSH);
    projectRemoveButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_RemoveProjectButton_Label);
    projectRemoveButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
    projectRemoveButton.addSelectionListener(new SelectionAdapter() 
    {
      @Override
      public void widgetSelected(SelectionEvent event) 
      {
        IProject _project = null;
        try 
        {
          // Looks up the project under the current location and name, then deletes it with the
          // force flag set. A CoreException from either step is only logged.
          _project = ProjectUtilities.getProject(getProjectLocation(),getProjectName(),false);
          _project.delete(true,new NullProgressMonitor());
        } 
        catch (CoreException e) 
        {
          MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(),e);
        }
        // Re-validating hides the remove button once the project no longer exists and updates
        // the page completion.
        checkPage();
      }
    });
    // Visibility and GridData.exclude are always set together, so a hidden button takes no space
    // in the layout. setVisible later drives both from isExampleImportMode.
    projectRemoveButton.setVisible(isExampleImportFlow());
    ((GridData)projectRemoveButton.getLayoutData()).exclude = !isExampleImportFlow();
    
    //Project setup option group composite
    projectSetupOptionGroup = new Group(pageRootComposite, SWT.NONE);
    projectSetupOptionGroup.setLayout(new GridLayout());
    projectSetupOptionGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    projectSetupOptionGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_OptionGroup_Label);
    
    //Main Project option group composite 
    mainProjectSetupOptionGroupComposite = new Composite(projectSetupOptionGroup, SWT.NONE);
    mainProjectSetupOptionGroupComposite.setLayout(new GridLayout());
    mainProjectSetupOptionGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    mainCommonProjectSetupOptionGroupComposite = new Composite(mainProjectSetupOptionGroupComposite, SWT.NONE);
    mainCommonProjectSetupOptionGroupComposite.setLayout(new GridLayout());
    mainCommonProjectSetupOptionGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    //Language option group composite
    languageOptionsGroup = new Group(mainCommonProjectSetupOptionGroupComposite, SWT.NONE);
    languageOptionsGroup.setLayout(new GridLayout(2, false));
    languageOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    languageOptionsGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_LanguageGroup_Label);
    
    cLangButton = new Button(languageOptionsGroup,SWT.RADIO);
    cLangButton.setText(ProjectLanguageEnum.C.getLabel());
    cppLangButton = new Button(languageOptionsGroup,SWT.RADIO);
    cppLangButton.setText(ProjectLanguageEnum.CPP.getLabel());
    // Picking a language does not change completion by itself. The handler re-runs the overridden
    // isPageComplete and refreshes the wizard buttons so that they reflect the current state.
    languageButtonGroup = new RadioButtonGroup()
    {
      @Override
      public void doOnSelectionUpdate()
      {
        ProjectSetupPageAbstract.this.setPageComplete(ProjectSetupPageAbstract.this.isPageComplete());
        ProjectSetupPageAbstract.this.getWizard().getContainer().updateButtons();
      }
    };
    languageButtonGroup.addToGroup(cLangButton);
    languageButtonGroup.addToGroup(cppLangButton);
    // C is selected by default. getProjectLanguage returns null only when neither radio button is
    // selected.
    cLangButton.setSelection(true);//select C be default
    
    // Default project setup options composite
    projectSetupProjectOptionsComposite = getDefaultProjectSetupProjectOptionsComposite();
    
    // target adapter option group
    targetAdapterOptionsGroup = new Group(mainCommonProjectSetupOptionGroupComposite, SWT.NONE);
    targetAdapterOptionsGroup.setLayout(new GridLayout(1,false));
    targetAdapterOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    targetAdapterOptionsGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_TargetAdapterGroup_Label);	  
    
    
    // This composite's GridData.exclude is toggled by setTargetAdapterGroupVisible to hide the
    // whole TrustZone row when the target lacks support.
    Composite trustZoneTargetAdapterOptionsComposite = new Composite(targetAdapterOptionsGroup, SWT.NONE);
    trustZoneTargetAdapterOptionsComposite.setLayout(new GridLayout(1,false));
    trustZoneTargetAdapterOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    trustZoneEnableButton = new Button(trustZoneTargetAdapterOptionsComposite,SWT.CHECK);
    trustZoneEnableButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_TrustZoneEnablementButton_Label);
    trustZoneEnableButton.setSelection(isTrustZoneEnabled);
	
	
    trustZoneContextOptionsComposite = new TrustZoneContextOptionsComposite(trustZoneTargetAdapterOptionsComposite, SWT.NONE);
    // Stores the new choice and notifies the current options composite. It then shows or hides the
    // TrustZone context adapter for the selected target, passing true as the target-updated
    // argument.
    trustZoneEnableButton.addSelectionListener(new SelectionAdapter() 
	{
      @Override
      public void widgetSelected(SelectionEvent e)
      {
	     ProjectSetupPageAbstract.this.isTrustZoneEnabled = 
	         	ProjectSetupPageAbstract.this.trustZoneEnableButton.getSelection();
	        
	     ProjectSetupPageAbstract.this.projectSetupProjectOptionsComposite.doOnTrustZoneEnablementUpdate();
        
	    // add trustZone adapter 
	    ProjectSetupPageAbstract.this.trustZoneContextOptionsComposite.setVisibleAdapter(isTrustZoneEnabled,
	    	getTargetObject(),projectSetupProjectOptionsComposite, true);
		}
	});

    
    Composite multiCpuTargetAdapterOptionsComposite = new Composite(targetAdapterOptionsGroup, SWT.NONE);
    multiCpuTargetAdapterOptionsComposite.setLayout(new GridLayout(1,false));
    multiCpuTargetAdapterOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));    
    multiCpuEnableButton = new Button(multiCpuTargetAdapterOptionsComposite,SWT.CHECK);
    multiCpuEnableButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_MultiCpuEnablementButton_Label);
    multiCpuEnableButton.setSelection(isMultiCpuEnabled);
    // Stores the multi-CPU choice and notifies the current options composite. Unlike the TrustZone
    // handler, nothing else is rebuilt.
    multiCpuEnableButton.addSelectionListener(new SelectionAdapter() {
  	  @Override
	  public void widgetSelected(SelectionEvent e) {
	    ProjectSetupPageAbstract.this.isMultiCpuEnabled = ProjectSetupPageAbstract.this.multiCpuEnableButton.getSelection();
	    ProjectSetupPageAbstract.this.projectSetupProjectOptionsComposite.doOnMultiCpuEnablementUpdate();
	  }
	});
    
    //Project structure option compo
    projectStructureOptionsGroup = new Group(mainCommonProjectSetupOptionGroupComposite, SWT.NONE);
    projectStructureOptionsGroup.setLayout(new GridLayout(1,false));
    projectStructureOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    projectStructureOptionsGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectStructureGroup_Label);
   
    int columns=4;
    // The factory receives this page and a four-column layout.
    // setProjectStructureOptionGroupVisible recreates the composite the same way after a target
    // change.
    projectStructureOptionsComposite = ProjectStructureCompositeFactory.createProjectStructureComposite(this, projectStructureOptionsGroup ,columns);
    
    //Set the visibility depending if it's IOC import flow or not.
    iocFileGroup.setVisible(isIocImportFlow());
    ((GridData)iocFileGroup.getLayoutData()).exclude = !isIocImportFlow();
    
    // Runs the ioc setup once now, because the field's modify listener only reacts to later edits.
    if(isIocImportFlow())
      doOnIocFileSetup();
    
    pageRootComposite.pack();
    setControl(pageRootComposite);
  }  
  
  
  /**
   * Shows the project options group only outside the example import flow, and only when there is
   * no target setup page or no example is selected there. For example, choosing an example on the
   * target page hides the group on the next call.
   */
  public void setProjectSetupOptionGroupVisible()
  {
    boolean visible = (!isExampleImportFlow()) && (((ISTM32ProjectWizard)getWizard()).getTargetSetupPage() == null || 
    		!((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().isExampleSelected());
    projectSetupOptionGroup.setVisible( visible );
    ((GridData)projectSetupOptionGroup.getLayoutData()).exclude = !visible;
  }
  
  /**
   * Shown only when the target object exists, defines structures, and the page is not in the ioc
   * flow. The structure composite is rebuilt by disposing the group's children when none exists
   * yet or the target changed, and it is reset after a target change. The structure group and the
   * target adapter group are set to opposite visibility, and when setOptionGroupComposite calls
   * this after setTargetAdapterGroupVisible, these lines decide the adapter group's final state.
   */
  public void setProjectStructureOptionGroupVisible(String targetName, boolean isTargetUpdated)
  {
    // getTargetObject can return null, for example when no target is selected, which leaves the
    // structure group hidden.
    boolean visible= getTargetObject()!=null && getTargetObject().getMcu().getStructures()!=null;
    
    if (visible && !isIocImportFlow())
    {
      if(projectStructureOptionsComposite==null || isTargetUpdated)
      {
        for (Control c : projectStructureOptionsGroup.getChildren()) 
        {
         c.dispose();
        }
         int columns=4;
         projectStructureOptionsComposite = ProjectStructureCompositeFactory.createProjectStructureComposite(this, projectStructureOptionsGroup ,columns);
        }
        if(isTargetUpdated)
        {
          projectStructureOptionsComposite.reset();
        }
    } 

    visible = visible && !isIocImportFlow();
    projectStructureOptionsGroup.setVisible(visible );
    ((GridData)projectStructureOptionsGroup.getLayoutData()).exclude = !visible;    
    targetAdapterOptionsGroup.setVisible(!visible );
    ((GridData)targetAdapterOptionsGroup.getLayoutData()).exclude = visible;
    // Resizes the dialog shell to the new set of visible groups.
    getShell().pack();
  }
  
  /**
   * When any target adapter provider is registered, the answer comes from the provider returned
   * first by the set's iterator, queried with the selected target name. Otherwise the answer is
   * true if any CPU core of the selected target supports TrustZone.
   */
  private boolean isTrustZoneSupported() 
  {
    boolean trustZoneSupported;
    if (!MCUProjectCreationUiRegistry.getInstance().getProjectSetuptargetAdapterProviderSet().isEmpty()) 
    {
      trustZoneSupported =
          MCUProjectCreationUiRegistry.getInstance().getProjectSetuptargetAdapterProviderSet().iterator().next()
              .isTrustZoneSupported(((ISTM32ProjectWizard) getWizard()).getTargetSetupPage().getSelectedTargetName());
    } else {
      Set<CpuCoreEnum> cpuCores = ((ISTM32ProjectWizard) getWizard()).getTargetSetupPage().getSelectedTargetCpuCores();
      trustZoneSupported = cpuCores.stream().anyMatch(core -> core.isTrustZoneSupported());
    }
    return trustZoneSupported;
  }
  
  /**
   * A null Boolean means no explicit value, so the checkbox falls back to the stored flag, but
   * only if the feature is supported. For example, null, supported and a stored false give an
   * unchecked box, while an unsupported target always gives an unchecked, hidden row. The whole
   * group is hidden and excluded only when neither feature is supported.
   */
  public void setTargetAdapterGroupVisible(Boolean trustZoneEnabled, Boolean multiCpuEnabled, boolean isTargetUpdated) 
  {
    if (targetAdapterOptionsGroup != null) 
    {	  	  
      boolean trustZoneSupported = isTrustZoneSupported();
      Set<CpuCoreEnum> cpuCores = ((ISTM32ProjectWizard) getWizard()).getTargetSetupPage().getSelectedTargetCpuCores();
      boolean multiCpuSupported = CpuCoreEnum.isMultiCpuDisablingSupported(cpuCores);
      targetAdapterOptionsGroup.setVisible(trustZoneSupported||multiCpuSupported);
      ((GridData) targetAdapterOptionsGroup.getLayoutData()).exclude = !trustZoneSupported && !multiCpuSupported;
      // Non-null values, as passed from the ioc flow, override the stored flag. Only the checkbox
      // is updated here, not isTrustZoneEnabled.
      trustZoneEnableButton.setSelection(trustZoneEnabled != null ? trustZoneEnabled : (trustZoneSupported && isTrustZoneEnabled));
      trustZoneEnableButton.setVisible(trustZoneSupported);
      trustZoneEnableButton.getParent().setVisible(trustZoneSupported );
      ((GridData) trustZoneEnableButton.getParent().getLayoutData()).exclude = !trustZoneSupported;

      // add trustZone adapter
      trustZoneContextOptionsComposite.setVisibleAdapter(
          !isIocImportFlow() && trustZoneEnabled != null ? trustZoneEnabled : (trustZoneSupported && isTrustZoneEnabled),
          getTargetObject(), projectSetupProjectOptionsComposite, isTargetUpdated);

      // Same null fallback for multi-CPU. Support here means that the selected target's core set
      // allows multi-CPU to be disabled.
      multiCpuEnableButton.setSelection(multiCpuEnabled != null ? multiCpuEnabled : (multiCpuSupported && isMultiCpuEnabled));
      multiCpuEnableButton.setVisible(multiCpuSupported);
      multiCpuEnableButton.getParent().setVisible(multiCpuSupported );
      ((GridData) multiCpuEnableButton.getParent().getLayoutData()).exclude = !multiCpuSupported;
    }
  }
  

  
  private void setDefaultProjectLocation()
  {
    // Writes the absolute file-system path of the workspace root, then revalidates.
    projectLocationText.setText(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
    checkPage();
  }
  
  private void setProjectLocationSelectionEnabled(boolean enabled)
  {
    projectLocationLabel.setEnabled(enabled);
    projectLocationText.setEnabled(enabled);
    projectLocationBrowseButton.setEnabled(enabled);
  }
  
  
  /**
   * The placeholder only builds a hidden, layout-excluded composite, and its validity answers come
   * from the base class. setOptionGroupComposite reinstalls a fresh one whenever no contributor
   * applies.
   */
  private MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract getDefaultProjectSetupProjectOptionsComposite()
  {
    return new MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract(this,mainProjectSetupOptionGroupComposite,SWT.NONE) 
    {
      @Override
      public void createControl(Composite parent) 
      {
        setLayout(new GridLayout());
        GridData gd = new GridData(SWT.NONE,SWT.NONE,false,false);
        gd.exclude =true;
        setLayoutData(gd);
        setVisible(false);
      }
    };
  }
  
  @Override
  public void setVisible(boolean visible)
  {
    // Syncing happens before super.setVisible so that the page is already laid out when it
    // appears.
    if(visible)
    {
      setMessage(null);
      // Switches mode when the target page's example selection disagrees with it. The firmware
      // page's library copy modes are refreshed, and the name becomes the selected example, or
      // empty when leaving example mode. For example, mode false with an example now selected
      // gives mode true and the example's name in the field.
      if (((ISTM32ProjectWizard)getWizard()).getTargetSetupPage() != null && ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().isExampleSelected() != this.isExampleImportMode )
      {
        this.isExampleImportMode = ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().isExampleSelected();
        ((ISTM32ProjectWizard)getWizard()).getFirmwareSetupPage().setLibraryCopyModes();
        if(!this.isExampleImportMode )
          this.currentExampleProjectName = null;
        else
          currentExampleProjectName = ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().getExample();
        try{
          projectNameText.setText(currentExampleProjectName == null ? "" : currentExampleProjectName);
        }
        catch(Exception e){}
      }
      else if(isExampleImportMode && (this.currentExampleProjectName == null || !this.currentExampleProjectName.equals(((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().getExample())) )
      {
        currentExampleProjectName = ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().getExample();
        try{
          projectNameText.setText(currentExampleProjectName ==null ? "" : currentExampleProjectName);
        }
        catch(Exception e){}
      }

      // In example mode the name comes from the example and cannot be edited. The remove button is
      // offered instead.
      projectNameText.setEditable(!isExampleImportMode);
      projectNameText.setEnabled(!isExampleImportMode);
      projectRemoveButton.setVisible(isExampleImportMode);
      ((GridData)projectRemoveButton.getLayoutData()).exclude = !isExampleImportMode;
      checkPage();
      
      // In the ioc flow, doOnIocFileSetup drives these groups from the file. Here null overrides
      // mean the stored flags are used.
      if(! isIocImportFlow())
      {
        setOptionGroupComposite(null, null);

		// Must run after setOptionGroupComposite, which refreshes targetName and resets
		// isTrustZoneEnabled on a target change. In the reverse order, that reset would undo the
		// forced value.
		lockTrustZoneButton();
     }
     pageRootComposite.getParent().getShell().pack();
     pageRootComposite.getParent().getShell().layout(true,true);
    }
    
    super.setVisible(visible);
    
    if(visible)
    {
      getShell().layout(true);
      getShell().pack(true);
      
      // Only when os.name contains neither "win" nor "mac", the workbench window is activated and
      // the wizard shell is hidden and shown again, if an active window exists.
      if(!System.getProperty("os.name").toLowerCase().contains("win") && !System.getProperty("os.name").toLowerCase().contains("mac"))
      {
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if(win!= null)
        {
          win.getShell().forceActive();
          getShell().setVisible(false);
          getShell().setVisible(true);
        }
      }
      
      // Focus goes to the name field last, after every layout and visibility change.
      if(projectNameText!= null && !projectNameText.isDisposed())
      {
       projectNameText.forceFocus();
      }
    }
  }
  
  // Some targets have a fixed TrustZone setting: force it and lock the button
  private void lockTrustZoneButton() {
	    List<String> supportedTargetTZEnable = new ArrayList<String>() {{
	    add("STM32MP257F-EV1");
	  }};
	  List<String> supportedTargetTZDisable = new ArrayList<String>() {{
	    add("STM32MP257F-DK");
	  }};
	  if (!isTrustZoneSupported()) {
		  return;
	  }

	  if (supportedTargetTZEnable.contains(targetName) || supportedTargetTZDisable.contains(targetName)) {
		  if (supportedTargetTZEnable.contains(targetName)) {
			  trustZoneEnableButton.setSelection(true);
			  isTrustZoneEnabled = true;
		  }
		  else if (supportedTargetTZDisable.contains(targetName)) {
			  trustZoneEnableButton.setSelection(false);
			  isTrustZoneEnabled = false;
	      }

      trustZoneEnableButton.setEnabled(false);
      this.projectSetupProjectOptionsComposite.doOnTrustZoneEnablementUpdate();
    }  
    else
      trustZoneEnableButton.setEnabled(true);
  }
 
  
  /**
   * Stays false until the placeholder or a contributed composite exists, and while the selected
   * example differs from currentExampleProjectName. Otherwise the page is complete only if the
   * options composite reports a valid option group and the last validation left isValid true.
   */
  @Override
  public boolean isPageComplete()
  {
   if (projectSetupProjectOptionsComposite == null)
 		return false;
      
   
    if(((ISTM32ProjectWizard)getWizard()).getTargetSetupPage() != null && 
        ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().isExampleSelected() &&
        !((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getTargetSelector().getExample().equals(currentExampleProjectName)
    )
      return false;
    else if( (projectSetupProjectOptionsComposite.isOptionGroupValid() && this.isValid)  ) 
      return true;
    else
      return false;
        
  }
  
  /**
   * Same rule without the example check: the options composite must allow flipping and isValid
   * must be true. The multi-contributor error composite always returns false, which blocks
   * navigation.
   */
  @Override
  public boolean canFlipToNextPage() 
  {
    if ( projectSetupProjectOptionsComposite == null)
        return false;
      else if( (projectSetupProjectOptionsComposite.canFlipToNextPage() && this.isValid)  ) 
          return true;
      else
          return false;
  }
  
  /**
   * Clears the message, then shows the status text as an error or a warning by severity. Only
   * ERROR makes the name invalid, so a warning still passes.
   */
  private boolean isProjectNameValid()
  {
    String projectName = projectNameText.getText();
    IStatus projectNameValidityStatus = ProjectUtilities.checkProjectNameValidity(projectName);
    setMessage(null,getMessageType());
    if(!projectNameValidityStatus.isOK())
    {
      setMessage(projectNameValidityStatus.getMessage(), (projectNameValidityStatus.getSeverity() == IStatus.ERROR ? IMessageProvider.ERROR : IMessageProvider.WARNING));
    }
    isValid = !(projectNameValidityStatus.getSeverity() == IStatus.ERROR);
    
    // In example mode, the remove button is shown only while a project with this name exists at
    // the current location. A CoreException during the lookup is logged and leaves the button
    // hidden.
    if(this.isExampleImportMode && projectName!= null && !projectName.isEmpty())
    {
      IProject _project = null;
      try 
      {
        _project = ProjectUtilities.getProject(getProjectLocation(),projectName,false);
      } 
      catch (CoreException e) 
      {
        MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(),e);
      }
      
      projectRemoveButton.setVisible(_project!= null && _project.exists());
      ((GridData)projectRemoveButton.getLayoutData()).exclude = _project== null || !_project.exists();
    }
    
    return isValid;
  }
  
  /**
   * Checks run in a fixed order: ioc file, then name, then location. The first failure returns at
   * once, and its message stays on the page.
   */
  private boolean isProjectLocationValid()
  {
    
    if(isIocImportFlow() && !isIocFileValid())
    {
      return false;
    }
    
    if( !isProjectNameValid())
        return false;
    
    String projectName = projectNameText.getText();
    String projectLocation = getProjectLocation();
    
    // A custom location, meaning the default-location box is unchecked, is replaced by the options
    // composite's own location whenever that composite supplies one.
    if(projectLocation!= null && projectSetupProjectOptionsComposite!= null && projectSetupProjectOptionsComposite.getProjectLocation()!= null)
      projectLocation = projectSetupProjectOptionsComposite.getProjectLocation();
    
    IStatus projectLocationValidityStatus = ProjectUtilities.checkProjectLocationValidity(projectLocation,projectName, !isExampleImportMode);
    if(isExampleImportMode)
    {
      // A null location means the workspace root. For example, root /ws and name demo: /ws/demo
      // must be missing or an empty folder before an example is copied there.
      File exampleCopyCandidateDestinationLocation = new File((projectLocation ==null ? ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() : projectLocation ) ,projectName);
      // The destination fails if it exists as a plain file or as a directory that is not empty. An
      // existing empty directory is accepted.
      if(exampleCopyCandidateDestinationLocation.exists() && (!exampleCopyCandidateDestinationLocation.isDirectory() || exampleCopyCandidateDestinationLocation.listFiles().length !=0))
      {
        setMessage(UiMessages.NewProjectFromExampleWizard_ProjectSetupPage_DestinationCopyAlreadyExist_Txt,IMessageProvider.ERROR);
        isValid = false;
        return isValid;
      }
    }

    // Clearing here also removes any warning left by the name check, so only the location status
    // remains visible afterwards.
    setMessage(null,getMessageType());
    if(!projectLocationValidityStatus.isOK())
    {
      setMessage(projectLocationValidityStatus.getMessage(), (projectLocationValidityStatus.getSeverity() == IStatus.ERROR ? IMessageProvider.ERROR : IMessageProvider.WARNING));
    }
    isValid = !(projectLocationValidityStatus.getSeverity() == IStatus.ERROR);
    return isValid;
  }
  
  /**
   * Entry point for every field edit. Completion simply mirrors the result of the whole ioc, name
   * and location chain.
   */
  @Override
  public void checkPage()
  {
   setPageComplete(isProjectLocationValid());
  }
  
  
 
  /**
   * Null arguments mean the stored adapter flags are used, while non-null values come from an ioc
   * file. After the adapter, option and structure groups are refreshed, exactly one options
   * composite must be chosen from the registry's contributors.
   */
  private void setOptionGroupComposite(Boolean trustZoneEnabled, Boolean multiCpuEnabled)
  {
    String targetName = ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getSelectedTargetName();
    
    boolean isTargetUpdated=false;
    // A change is counted when either name is non-null, or the ioc flow is active, and the new
    // name is null or differs from the stored one. For example, "A" to "B" counts, the same name
    // twice does not, and null to null counts only in the ioc flow.
    if( (targetName!= null || this.targetName!= null || ((ISTM32ProjectWizard)getWizard()).getProjectSetupPage().isIocImportFlow()) && (targetName==null || !targetName.equals(this.targetName)))
    {
      this.targetName = targetName;
      // A new target starts with TrustZone off and multi-CPU on, as createControl does.
      isTrustZoneEnabled = false;
      isMultiCpuEnabled = true;
      isTargetUpdated =true;
    }
    
    setTargetAdapterGroupVisible(trustZoneEnabled, multiCpuEnabled, isTargetUpdated);
    setProjectSetupOptionGroupVisible();
    
    setProjectStructureOptionGroupVisible(targetName,isTargetUpdated);
    
    Set<MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract> optionGroupCompositeSet = new HashSet<MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract>();
    
    
    // On a target change, every provider valid for the new target creates its composite. Otherwise
    // the current composite is reused, so the set then has exactly one member.
    if(projectSetupProjectOptionsComposite==null || isTargetUpdated)
    {
      /*
       * Create all the ProjectSetupOption group contribution composite (For all contributor, before to know which one will be applied !)
       */
     for(IMCUProjectCreationWizardProjectOptionsGroupProvider projectSetupPageOptionGroupProvider : MCUProjectCreationUiRegistry.getInstance().getProjectSetupProjectOptionsGroupProviderSet())
    {
      if(projectSetupPageOptionGroupProvider.isValid(this.targetName))
      {
        optionGroupCompositeSet.add(projectSetupPageOptionGroupProvider.getOptionsGroupComposite(this, mainProjectSetupOptionGroupComposite));
      }
    }
    }
    else
      optionGroupCompositeSet.add(projectSetupProjectOptionsComposite);

    if(optionGroupCompositeSet.isEmpty())
    {
      /*
       * No option group contribution is available for the ProjectSetup page
       */
     projectSetupProjectOptionsComposite.dispose();
     projectSetupProjectOptionsComposite =  getDefaultProjectSetupProjectOptionsComposite();
    }
    else if(optionGroupCompositeSet.size()!= 1)
    {
      /*
       * More than one option group contribution is available ! Put and error: only one is authorized (Not possible to know which one will be apply ! )
       */
      projectSetupProjectOptionsComposite.dispose();
      // Two or more contributors cannot be resolved. The error composite shows a red label and
      // reports both validity and flipping as false, so the page cannot complete.
      projectSetupProjectOptionsComposite = new MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract(this, mainProjectSetupOptionGroupComposite, SWT.NONE) 
      {
        @Override
        public void createControl(Composite parent) 
        {       
          Label projectSetupOptionContributionErrorLabel = new Label(parent, SWT.NONE);
          projectSetupOptionContributionErrorLabel.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectOptionsGroup_ContributionError_Text);
          projectSetupOptionContributionErrorLabel.setForeground(ProjectSetupPageAbstract.this.mainProjectSetupOptionGroupComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
        }
        
        @Override
        public boolean isOptionGroupValid() 
        {
          return false;
        }
          @Override
          public boolean canFlipToNextPage() 
          {
            return false;
          }
      };
    }
    else
    {
      // The old composite is disposed only on a target change. Otherwise the chosen composite is
      // the existing one, and disposing it would destroy the composite being reused.
      if(isTargetUpdated)
      {
        projectSetupProjectOptionsComposite.dispose();
      }
      /*
       * One option group contribution is available ! 
       */
      projectSetupProjectOptionsComposite = optionGroupCompositeSet.iterator().next();
    }    
  }
  @Override
  public String getProjectName()
  {
    // Raw field text, not trimmed or validated.
    return this.projectNameText.getText();
  }
  
  @Override
  public String getProjectLocation()
  {
    // Null stands for the workspace root, as the example-copy check in isProjectLocationValid
    // treats it.
    if(useDefaultProjectLocationCheckButton.getSelection())
      return null;
    else
      return projectLocationText.getText();
  }

  @Override
  public ProjectLanguageEnum getProjectLanguage() 
  {
    if(cLangButton.getSelection())
      return ProjectLanguageEnum.C;
    else if(cppLangButton.getSelection())
      return ProjectLanguageEnum.CPP;
    else
      return null;
  }
  
  @Override
  public String getIocFile()
  {
    // Null outside the ioc flow, even if the field holds text.
    if(isIocImportFlow() && iocFileText != null)
      return iocFileText.getText();
    else
      return null;
  }
   
  @Override
  public MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract getProjectSetupOptionComposite()
  {
    return projectSetupProjectOptionsComposite;
  }
  
  @Override
  public Boolean isTrustZoneDisabled()
  {
    // Tri-state result: null when the button does not exist yet or TrustZone is unsupported,
    // otherwise the negation of the stored flag.
    if (trustZoneEnableButton != null && isTrustZoneSupported())
      return !isTrustZoneEnabled;
    else
      return null;
  }
  
  @Override
  public IProjectStructure getProjectStructureObject() 
  {
	   IProjectStructure projectStructure = null; 
	 
	    // Null unless the target defines structures and a structure composite exists. The result
	    // is built from the composite's ID and its selected project names.
	    if (getTargetObject().getMcu().getStructures() != null && projectStructureOptionsComposite != null) 
	    {
	      projectStructure =
	          ProjectStructureCreationFactory.createProjectStructureFromFields(projectStructureOptionsComposite.getID(), 
	              projectStructureOptionsComposite.getSelectedProject().toArray(new String[0]));
	    }


    return projectStructure;
  }
  
  @Override
  public Boolean isMultiCpuDisabled() 
  {
      
    // Tri-state like isTrustZoneDisabled: null when the button does not exist or the target's
    // cores do not allow multi-CPU disabling, otherwise the negation of the stored flag.
    Set<CpuCoreEnum> cpuCores = ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getSelectedTargetCpuCores();
    boolean multiCpuSupported = CpuCoreEnum.isMultiCpuDisablingSupported(cpuCores);
    if (multiCpuEnableButton != null && multiCpuSupported)
      return !isMultiCpuEnabled;
    else
      return null;
  }
  
  private boolean isIocFileValid()
  {
    if(!isIocImportFlow())
      return true;
    
    
    String iocFile = iocFileText.getText(); 
    File _iocFile = new File(iocFile);
    // Starts from valid with a cleared message, then applies the first failing rule: empty path,
    // then a path that is not an existing, readable regular file, then a file whose target cannot
    // be resolved.
    this.isValid = true;
    setMessage(null,getMessageType());
    
    if(iocFile.isEmpty())
    {
      setMessage(UiMessages.NewProjectWizard_ProjectSetupPage_IocFile_EmptyError_Text,IMessageProvider.ERROR);
      this.isValid = false;
    }
    else if(!(_iocFile.exists() && _iocFile.isFile() && _iocFile.canRead()))
    {
      setMessage(UiMessages.NewProjectWizard_ProjectSetupPage_IocFile_InvalidFileError_Text,IMessageProvider.ERROR);
      this.isValid = false;
    }
    else
    {
      // This also selects the target on the target setup page as a side effect whenever a name is
      // accepted.
      String targetName = getTargetFromIoc(_iocFile);
      if(targetName ==null)
      {
        setMessage(UiMessages.NewProjectWizard_ProjectSetupPage_IocFile_UnsupportedTargetError_Text,IMessageProvider.ERROR);
        this.isValid = false;
      }
    }
    return this.isValid;
  }
  
  private String getTargetFromIoc(File iocFile)
  {
    // The board name is tried first and the MCU name second. Each is accepted only if it is
    // non-empty and the target page accepts it as its selection. For example, a board name the
    // page rejects falls through to the MCU name, and when both are rejected the result is null.
    String boardName = MCUEcoSystemIntegrationHelper.getIocGenerator().getBoardName(iocFile); 
    if(boardName != null && !boardName.isEmpty() && ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().setSelectedTarget(boardName))
      return boardName;
    else
    {
      String mcuName = MCUEcoSystemIntegrationHelper.getIocGenerator().getMcuName(iocFile); 
      if(mcuName != null && !mcuName.isEmpty() && ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().setSelectedTarget(mcuName))
        return mcuName;
      else
        return null;
    }
  }
  
  /**
   * Only in the ioc flow. The file's validity enables or disables the name, options and language
   * groups. TrustZone and multi-CPU stay disabled, since their states are set from the file below.
   * With an invalid file, the name is cleared and the target page, adapters and firmware page
   * receive nulls.
   */
  private void doOnIocFileSetup()
  {
    if(!isIocImportFlow())
      return;
   boolean isIocValid = isIocFileValid();
     
   String iocFile = iocFileText.getText(); 
   File _iocFile = new File(iocFile);
    
   projectNameGroup.setEnabled(isIocValid);
   projectSetupOptionGroup.setEnabled(isIocValid);
   languageOptionsGroup.setEnabled(isIocValid);
   trustZoneEnableButton.setEnabled(false);
   multiCpuEnableButton.setEnabled(false);
   
   projectNameText.setEnabled(isIocValid);
   useDefaultProjectLocationCheckButton.setEnabled(isIocValid);
   
   // Setting the name changes the text and triggers the name field's modify listener, so checkPage
   // re-runs the ioc, name and location checks here.
   projectNameText.setText(isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().getProjectName(_iocFile): "");
   
    if(isIocValid)
      isProjectLocationValid();
    
    ((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().setSelectedTarget(
    isIocValid ? getTargetFromIoc(_iocFile): null);
    
    // Applies the file's TrustZone and multi-CPU values with a forced target update.
    // setOptionGroupComposite then receives the same values for its own adapter pass.
    setTargetAdapterGroupVisible(isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().isTrustZoneEnabled(_iocFile) : null, isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().isMultiCpuEnabled(_iocFile): null, true);
    
    setOptionGroupComposite(isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().isTrustZoneEnabled(_iocFile) : null, 
    		isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().isMultiCpuEnabled(_iocFile) : null);
   
   setProjectSetupOptionGroupVisible();
    
    ((ISTM32ProjectWizard)getWizard()).getFirmwareSetupPage().forceFirmwareSetupDataUpdate(
        isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().getFirmwareName(_iocFile) : null,
            isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().getFirmwareVersion(_iocFile) : null,
                isIocValid ? MCUEcoSystemIntegrationHelper.getIocGenerator().getCustomFirmwareRepository(_iocFile) : null
        );
     
   pageRootComposite.getParent().getShell().pack();
   pageRootComposite.getParent().getShell().layout(true,true);
   // Completion uses whatever isValid holds after the checks above, not a fresh checkPage.
   setPageComplete(this.isValid);
  }

  @Override
  public ITargetObject getTargetObject() 
  {
    // Looks up the product database by the target page's selected name. The result may be null,
    // which the structure-group code checks for.
    return MCUProductDbResources.getInstance().getTarget(((ISTM32ProjectWizard)getWizard()).getTargetSetupPage().getSelectedTargetName());
  }
  
  @Override
  public IIocTrustZoneSelection getIIocTrustZoneSelection() 
  {
    // Delegates to the TrustZone context composite created in createControl, so this must not be
    // called before the page's controls exist.
    return trustZoneContextOptionsComposite.getIocTrustZoneSelection();
  }
}
