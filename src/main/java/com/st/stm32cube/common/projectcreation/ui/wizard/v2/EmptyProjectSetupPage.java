/*
 * Builds and validates the setup page of an empty-project wizard. The page collects the project
 * name, location and language, plus options that depend on the selected target: TrustZone,
 * multi-CPU, project structure and one option composite contributed through the registry.
 * createControl builds all widgets once. Each time the page is shown, setVisible calls
 * setOptionGroupComposite, which detects a target change, resets per-target state, shows or hides
 * the groups and picks the option composite. Validation runs checkPage, then
 * isProjectLocationValid, then isProjectNameValid, and stores the result in isValid.
 * isPageComplete and canFlipToNextPage combine that stored result with the option composite's own
 * verdict.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard.v2;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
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
import com.st.stm32cube.common.projectcreation.ui.wizard.MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Several methods cast getWizard() to ISTM32EmptyProjectWizard to read the selected target, so the
 * page only works inside a wizard of that type; any other wizard makes those calls throw
 * ClassCastException.
 */
public class EmptyProjectSetupPage extends WizardPage implements IEmptyProjectSetupPage {
	

	/**
	 * Becomes the page control in setControl; its shell is packed and laid out again whenever the
	 * page is shown.
	 */
	private Composite pageRootComposite;
	/**
	 * Parent for both the common options composite and whichever option composite is current,
	 * including the ones built by registry providers.
	 */
	private Composite mainProjectSetupOptionGroupComposite;
	private Composite mainCommonProjectSetupOptionGroupComposite;
	/**
	 * Never null once createControl has run: it starts as a hidden placeholder and
	 * setOptionGroupComposite swaps it. Its isOptionGroupValid and canFlipToNextPage results gate
	 * page completion.
	 */
	private MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract projectSetupProjectOptionsComposite;
	/**
	 * Last target name seen by setOptionGroupComposite, used to detect a target change; null until
	 * the page is first shown.
	 */
	private String targetName;
	
	// ========== Project Group
	private Text projectNameText;
	private Button useDefaultProjectLocationCheckButton;
	private Label projectLocationLabel;
	private Text projectLocationText;
	private Button projectLocationBrowseButton;
	private Button projectRemoveButton;
	private Button cLangButton;
	private Button cppLangButton;
	private Group targetAdapterOptionsGroup;
	private Group projectStructureOptionsGroup;
	/**
	 * Recreated when the target changes, and its visibility decides whether the target adapter
	 * group may be shown.
	 */
	IProjectStructureComposite projectStructureOptionsComposite;

	// ========== Group
	private Group projectNameGroup;
	private Group projectSetupOptionGroup;
	private Group languageOptionsGroup;

	private RadioButtonGroup languageButtonGroup;
	
	
	private Button trustZoneEnableButton;
	/**
	 * Mirrors the TrustZone check box; reset to false on every target change and forced by
	 * lockTrustZoneButton for the listed targets.
	 */
	private boolean isTrustZoneEnabled = false;
	
	private Button multiCpuEnableButton;
	/**
	 * Mirrors the multi-CPU check box; starts true and is reset to true on every target change.
	 */
	private boolean isMultiCpuEnabled = true;
	
	/**
	 * Result of the most recent name/location validation. Only ERROR severity makes it false, so
	 * warnings still count as valid.
	 */
	private boolean isValid;
	

	TrustZoneContextOptionsComposite trustZoneContextOptionsComposite;
	

	/**
	 *	Constructor.
	 */
	public EmptyProjectSetupPage() {
		super(UiMessages.NewProjectWizard_ProjectSetupPage_PageTitle_Text);
		setDescription(UiMessages.NewProjectWizard_ProjectSetupPage_PageDescription_Text);
	}

	@Override
	public void createControl(Composite parent) {
		// Page root composite
		pageRootComposite = new Composite(parent, SWT.NONE);
		pageRootComposite.setLayout(new GridLayout());
		pageRootComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// Project Group
		projectNameGroup = new Group(pageRootComposite, SWT.NONE);
		// Three columns: a label, a text field and the browse button. The name field spans two
		// columns so that each row lines up.
		projectNameGroup.setLayout(new GridLayout(3, false));
		projectNameGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		projectNameGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectGroup_Label);

		// Project name
		final Label projectNameLabel = new Label(projectNameGroup, SWT.NONE);
		projectNameLabel.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectName_Label);
		projectNameText = new Text(projectNameGroup, SWT.BORDER);
		final GridData projectNameGridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		projectNameGridData.widthHint = 100;
		projectNameText.setLayoutData(projectNameGridData);
		// Initial focus only; setVisible forces focus back here each time the page is shown.
		projectNameText.setFocus();
		projectNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkPage();
			}
		});

		// Default location
		useDefaultProjectLocationCheckButton = new Button(projectNameGroup, SWT.CHECK);
		useDefaultProjectLocationCheckButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_DefaultProjectLocationUsage_Label);
		useDefaultProjectLocationCheckButton.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, true, 3, 1));
		useDefaultProjectLocationCheckButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A checked box means the default location is used, so the manual location
				// controls are disabled and the text is reset to the workspace root.
				setProjectLocationSelectionEnabled(!useDefaultProjectLocationCheckButton.getSelection());
				if (useDefaultProjectLocationCheckButton.getSelection()) {
					setDefaultProjectLocation();
				}
				checkPage();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		// SWT does not send a selection event for a programmatic setSelection, so the listener
		// above does not run here; the enablement is synced by hand after the location widgets
		// exist.
		useDefaultProjectLocationCheckButton.setSelection(true);
		
		
		// Project location
		projectLocationLabel = new Label(projectNameGroup, SWT.CENTER);
		projectLocationLabel.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectLocation_Label);
		projectLocationText = new Text(projectNameGroup, SWT.BORDER);
		// Runs before the modify listener is attached, so setDefaultProjectLocation calls
		// checkPage itself. At this point getProjectLocation returns null because the default box
		// is checked.
		setDefaultProjectLocation();
		final GridData projectLocationGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		projectLocationGridData.widthHint = 100;
		projectLocationText.setLayoutData(projectLocationGridData);
		projectLocationBrowseButton = new Button(projectNameGroup, SWT.PUSH);
		
		projectLocationBrowseButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseProjectLocationButton_Label);
		projectLocationBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				DirectoryDialog dlg = new DirectoryDialog(projectNameGroup.getShell());
				// The dialog opens at the current text. Cancel returns null and leaves the text as
				// it is; a chosen directory fires the modify listener and so revalidates.
				dlg.setFilterPath(projectLocationText.getText());
				dlg.setText(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseProjectLocationDialog_Title);
				dlg.setMessage(UiMessages.NewProjectWizard_ProjectSetupPage_BrowseProjectLocationDialog_Text);
				String dir = dlg.open();
				if (dir != null) {
					projectLocationText.setText(dir);
				}
			}
		});
		projectLocationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkPage();
			}
		});
		// Disables the location label, text and button to match the initially checked default box.
		setProjectLocationSelectionEnabled(!useDefaultProjectLocationCheckButton.getSelection());
		projectLocationBrowseButton.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		
		// Project Remove
		projectRemoveButton = new Button(projectNameGroup, SWT.PUSH);
		
		projectRemoveButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_RemoveProjectButton_Label);
		projectRemoveButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		projectRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {				
				
				IProject project = null;
				try {
					// Looks up the project from the current location and name and deletes it. A
					// CoreException is only logged, so the user sees no error dialog.
					project = ProjectUtilities.getProject(getProjectLocation(), getProjectName(), false);
					project.delete(true, new NullProgressMonitor());
				} catch (CoreException e) {
					MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
				}
				// Revalidation refreshes the message and isValid after the deletion, but
				// setPageComplete is not called here.
				isProjectLocationValid();
			}
		});
		// isExampleImportFlow returns false in this class, so the button is hidden and excluded
		// from the layout; setVisible hides it again on every show.
		projectRemoveButton.setVisible(isExampleImportFlow());
		((GridData) projectRemoveButton.getLayoutData()).exclude=(!isExampleImportFlow());

		// Project setup option Group
		projectSetupOptionGroup = new Group(pageRootComposite, SWT.NONE);
		projectSetupOptionGroup.setLayout(new GridLayout());
		projectSetupOptionGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		projectSetupOptionGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_OptionGroup_Label);
		mainProjectSetupOptionGroupComposite = new Composite(projectSetupOptionGroup, SWT.NONE);
		mainProjectSetupOptionGroupComposite.setLayout(new GridLayout());
		mainProjectSetupOptionGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		mainCommonProjectSetupOptionGroupComposite = new Composite(mainProjectSetupOptionGroupComposite, SWT.NONE);
		mainCommonProjectSetupOptionGroupComposite.setLayout(new GridLayout());
		mainCommonProjectSetupOptionGroupComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		languageOptionsGroup = new Group (mainCommonProjectSetupOptionGroupComposite, SWT.NONE);
		languageOptionsGroup.setLayout(new GridLayout(2, false));
		languageOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		languageOptionsGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_LanguageGroup_Label);
		
		cLangButton = new  Button(languageOptionsGroup, SWT.RADIO);
		cLangButton.setText(ProjectLanguageEnum.C.getLabel());
		cppLangButton = new  Button(languageOptionsGroup, SWT.RADIO);
		cppLangButton.setText(ProjectLanguageEnum.CPP.getLabel());
		
		languageButtonGroup = new RadioButtonGroup() {
			@Override
			public void doOnSelectionUpdate() {
				 // Any change of language radio recomputes completion and refreshes the wizard's
				 // Next/Finish buttons; getWizard() must already be set, which it is once the page
				 // has controls.
				 setPageComplete(isPageComplete());
				 getWizard().getContainer().updateButtons();
			}
		};
		languageButtonGroup.addToGroup(cLangButton);
		languageButtonGroup.addToGroup(cppLangButton);
		
		// C is the default, so getProjectLanguage returns null only if neither radio is selected.
		cLangButton.setSelection(true);
	
		// A placeholder keeps the option composite non-null from the start, so isPageComplete and
		// canFlipToNextPage do not return false just because no composite exists.
		projectSetupProjectOptionsComposite = getDefaultProjectSetupProjectOptionsComposite();
		
		targetAdapterOptionsGroup = new Group (mainCommonProjectSetupOptionGroupComposite, SWT.NONE);
		targetAdapterOptionsGroup.setLayout(new GridLayout(1, false));
		targetAdapterOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		targetAdapterOptionsGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_TargetAdapterGroup_Label);		
		
		//TrustZone
		
		Composite trustZoneTargetAdapterOptionsComposite = new Composite(targetAdapterOptionsGroup, SWT.NONE);
		trustZoneTargetAdapterOptionsComposite.setLayout(new GridLayout(1, false));
		trustZoneTargetAdapterOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		trustZoneEnableButton = new  Button(trustZoneTargetAdapterOptionsComposite, SWT.CHECK);
		trustZoneEnableButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_TrustZoneEnablementButton_Label);
		// Starts unchecked because isTrustZoneEnabled is false at construction.
		trustZoneEnableButton.setSelection(isTrustZoneEnabled);
		trustZoneContextOptionsComposite = new TrustZoneContextOptionsComposite(trustZoneTargetAdapterOptionsComposite, SWT.NONE);
	
		
		trustZoneEnableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The flag is updated first because the option composite and the context composite
				// are told about the change straight after and may read it.
				isTrustZoneEnabled=trustZoneEnableButton.getSelection();
				
				projectSetupProjectOptionsComposite.doOnTrustZoneEnablementUpdate();
				// Context options are shown only while the box is checked. The final argument is
				// true, the slot setTargetAdapterGroupVisible fills with isTargetUpdated.
				trustZoneContextOptionsComposite.setVisibleAdapter(isTrustZoneEnabled, getTargetObject(),projectSetupProjectOptionsComposite, true);
			}
		});
		
		//Multi CPU
		
		Composite multiCpuTargetAdapterOptionsComposite = new Composite(targetAdapterOptionsGroup, SWT.NONE);
		multiCpuTargetAdapterOptionsComposite.setLayout(new GridLayout(1, false));
		multiCpuTargetAdapterOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		multiCpuEnableButton = new  Button(multiCpuTargetAdapterOptionsComposite, SWT.CHECK);
		multiCpuEnableButton.setText(UiMessages.NewProjectWizard_ProjectSetupPage_MultiCpuEnablementButton_Label);
		multiCpuEnableButton.setSelection(isMultiCpuEnabled);
		
		multiCpuEnableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				isMultiCpuEnabled=multiCpuEnableButton.getSelection();
				
				// Only the option composite is notified; the multi-CPU choice has no context
				// composite.
				projectSetupProjectOptionsComposite.doOnMultiCpuEnablementUpdate();
			}
		});
		
		// project structure
		projectStructureOptionsGroup = new Group(mainCommonProjectSetupOptionGroupComposite, SWT.NONE);
		projectStructureOptionsGroup.setLayout(new GridLayout(1, false));
		projectStructureOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		projectStructureOptionsGroup.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectStructureGroup_Label);
		// Created eagerly; setProjectStructureOptionGroupVisible disposes it and builds a new one
		// when the target changes.
		projectStructureOptionsComposite = ProjectStructureCompositeFactory.createProjectStructureComposite(this, projectStructureOptionsGroup, SWT.FILL);
		
		
		pageRootComposite.pack();
		// Packing before setControl gives the wizard a preferred size for the page.
		setControl(pageRootComposite);
	}
	/**
	 * make option group visible.
	 */
	public void setProjectSetupOptionGroupVisible() {
		// Always shows the group and keeps it in the layout; the local flag only feeds the exclude
		// flag.
		boolean visible = true;		
		projectSetupOptionGroup.setVisible(visible);
		((GridData) projectSetupOptionGroup.getLayoutData()).exclude = (!visible);
	}
	
	public boolean setProjectStructureOptionGroupVisible(String targetName, boolean isTargetUpdated) {
		// Visible only when the product database knows the target and lists structures for its
		// MCU. With no selected target getTargetObject returns null and the group is hidden.
		boolean visible = getTargetObject()!=null && getTargetObject().getMcu().getStructures()!=null;
		
		if(visible && !isIocImportFlow()) {
			// On a target change all children are disposed before a new composite is built. If the
			// target has not changed, the existing composite and the user's choice in it are kept.
			if(projectStructureOptionsComposite == null || isTargetUpdated) {
				for(Control c : projectStructureOptionsGroup.getChildren()) {
					c.dispose();
				}
				projectStructureOptionsComposite = ProjectStructureCompositeFactory.createProjectStructureComposite(this, projectStructureOptionsGroup, SWT.FILL);
			}
			
			// reset runs only for a new target, so showing the page again for the same target does
			// not wipe the selection.
			if(isTargetUpdated)
				projectStructureOptionsComposite.reset();
		}
		
		// isIocImportFlow is false here, so the flag reduces to whether structures exist.
		visible = visible && !isIocImportFlow();
		projectStructureOptionsGroup.setVisible(visible);
		((GridData)projectStructureOptionsGroup.getLayoutData()).exclude = (!visible);
		
		// Resizes the shell so that showing or excluding the group takes effect.
		getShell().pack();
		return visible;
	}
	private boolean isTrustZoneSupported() {
		
		boolean trustZoneSupported;
		// When adapter providers are registered, only the first one returned by the set's iterator
		// is asked, keyed by the selected target name.
		if(!MCUProjectCreationUiRegistry.getInstance().getProjectSetuptargetAdapterProviderSet().isEmpty()) {
			
			trustZoneSupported = MCUProjectCreationUiRegistry.getInstance().getProjectSetuptargetAdapterProviderSet()
					.iterator().next().isTrustZoneSupported(((ISTM32EmptyProjectWizard) getWizard()).getSelectedTargetName());
		}else {
			Set<CpuCoreEnum> cpuCores = ((ISTM32EmptyProjectWizard) getWizard()).getSelectedTargetCpuCores();
			
			// Without providers, support means at least one selected CPU core supports TrustZone;
			// an empty core set gives false.
			trustZoneSupported = cpuCores.stream().anyMatch(core -> core.isTrustZoneSupported());
		}
		
		return trustZoneSupported;
	}
	
	/**
	 * Null Boolean arguments mean "no explicit choice": the stored flag is then used, gated by
	 * support.
	 */
	public void setTargetAdapterGroupVisible(Boolean trustZoneEnabled, Boolean multiCpuEnabled, boolean isTargetUpdated) {
		if(targetAdapterOptionsGroup != null) {
			
			boolean trustZoneSupported = isTrustZoneSupported();
			
			Set<CpuCoreEnum> cpuCores = ((ISTM32EmptyProjectWizard) getWizard()).getSelectedTargetCpuCores();
			boolean multiCpuSupported = CpuCoreEnum.isMultiCpuDisablingSupported(cpuCores);
	
			// The whole group is shown only when no structure composite is visible and at least
			// one of the two features is supported. Because of this,
			// setProjectStructureOptionGroupVisible must run first.
			boolean isVisible = (projectStructureOptionsComposite == null || !projectStructureOptionsComposite.getVisible()) && (trustZoneSupported || multiCpuSupported);
			
			targetAdapterOptionsGroup.setVisible(isVisible);
			((GridData)targetAdapterOptionsGroup.getLayoutData()).exclude = !isVisible;
			
			
			// Example: trustZoneEnabled is null, TrustZone is supported and isTrustZoneEnabled is
			// false, so the box is unchecked. If TrustZone is unsupported, the box is always
			// unchecked whatever the stored flag.
			trustZoneEnableButton.setSelection(trustZoneEnabled!=null?trustZoneEnabled : trustZoneSupported && isTrustZoneEnabled);
			trustZoneEnableButton.setVisible(trustZoneSupported);
			// The parent composite is hidden and excluded too, so an unsupported feature leaves no
			// empty row.
			trustZoneEnableButton.getParent().setVisible(trustZoneSupported);
			((GridData)trustZoneEnableButton.getParent().getLayoutData()).exclude = !trustZoneSupported;
			// The explicit argument is used only outside the IOC import flow; otherwise the
			// support-gated stored flag decides whether the context options show.
			trustZoneContextOptionsComposite.setVisibleAdapter((!isIocImportFlow() && trustZoneEnabled != null) ? trustZoneEnabled: trustZoneSupported && isTrustZoneEnabled, getTargetObject(), projectSetupProjectOptionsComposite, isTargetUpdated);		
			
			// Same rule as for TrustZone: an explicit value wins, otherwise the stored flag
			// applies only when the cores allow multi-CPU disabling.
			multiCpuEnableButton.setSelection(multiCpuEnabled!=null?multiCpuEnabled : multiCpuSupported && isMultiCpuEnabled);
			multiCpuEnableButton.setVisible(multiCpuSupported);
			multiCpuEnableButton.getParent().setVisible(multiCpuSupported);
			((GridData) multiCpuEnableButton.getParent().getLayoutData()).exclude =  !multiCpuSupported;
		
		}
	}
	
	/**
	 * Set default project location (which is the workspace location).
	 */
	private void setDefaultProjectLocation() {
		// Uses the file-system location of the workspace root, then revalidates because the text
		// changed.
		projectLocationText.setText(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		checkPage();
	}

	/**
	 * Set the activation state of the project location controls.
	 * @param enabled, the new activation state.
	 */
	private void setProjectLocationSelectionEnabled(boolean enabled) {
		projectLocationLabel.setEnabled(enabled);
		projectLocationText.setEnabled(enabled);
		projectLocationBrowseButton.setEnabled(enabled);
	}
	


	/**
	 * Get the default project setup project options composite.
	 * @return the default project setup project options composite.
	 */
	private MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract getDefaultProjectSetupProjectOptionsComposite() {
		// Its createControl makes a composite that is hidden and excluded from the parent layout,
		// so the placeholder takes no space.
		MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract projectSetupProjectOptionsComposite =
				new MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract(this, mainProjectSetupOptionGroupComposite, SWT.NONE) {
			@Override
			public void createControl(Composite parent) {
				// Hidden, empty placeholder
				setLayout(new GridLayout());
				GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
				gd.exclude = true;
				setLayoutData(gd);
				setVisible(false);
			}
		};
		return projectSetupProjectOptionsComposite;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Clears any message left from an earlier visit before revalidating.
			setMessage(null);
			projectNameText.setEditable(true);
			projectNameText.setEnabled(true);

			// The remove button is always hidden when this page is shown.
			projectRemoveButton.setVisible(false);
			((GridData) projectRemoveButton.getLayoutData()).exclude = true;

			// Revalidation runs before the options are rebuilt, so isValid reflects name and
			// location only.
			checkPage();

			if (!isIocImportFlow()) {
				// Must come before lockTrustZoneButton, which reads this.targetName as updated
				// here and notifies the option composite chosen here. Null arguments make the
				// adapter group use the stored flags.
				setOptionGroupComposite(null, null);
				lockTrustZoneButton();
			}
		
			// update dimension
			pageRootComposite.getParent().getShell().pack();
			pageRootComposite.getParent().getShell().layout(true, true);
	
		}
		super.setVisible(visible);
		if (visible) {
			
			getShell().layout(true);
			getShell().pack(true);
			// On platforms other than Windows and macOS, bring the wizard shell to the front
			if ((!System.getProperty("os.name").toLowerCase().contains("win")) && (!System.getProperty("os.name").toLowerCase().contains("mac"))) {
				final IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (win != null) {
					win.getShell().forceActive();
					// Hiding and re-showing the wizard shell right after activating the workbench
					// window puts the wizard above it.
					getShell().setVisible(false);
					getShell().setVisible(true);
				}
			}

			// Guarded because the text field may be disposed if the wizard is closing.
			if ((projectNameText != null) && (!projectNameText.isDisposed())) {
				projectNameText.forceFocus();
			}
			
		}
	}
	
	private void lockTrustZoneButton() {
		// Targets whose TrustZone choice is fixed: targets in the first list are forced on and
		// targets in the second are forced off.
		List<String> supportedTargetTZEnable = new ArrayList<>();
		supportedTargetTZEnable.add("STM32MP257F-EV1");

		List<String> supportedTargetTZDisable = new ArrayList<>();
		supportedTargetTZDisable.add("STM32MP257F-DK");
		// An unsupported target returns early, leaving the button's enablement as it was; the
		// button is hidden in that case anyway.
		if(!isTrustZoneSupported()) {
			return;
		}
		if ((supportedTargetTZEnable.contains(targetName) == false) && (supportedTargetTZDisable.contains(targetName) == false)) {
			// Targets in neither list keep a free choice, which also re-enables the button after
			// moving away from a locked target.
			trustZoneEnableButton.setEnabled(true);
		} else {
			if (supportedTargetTZEnable.contains(targetName)) {
				trustZoneEnableButton.setSelection(true);
				isTrustZoneEnabled = true;
			}else if (supportedTargetTZDisable.contains(targetName)) {
				trustZoneEnableButton.setSelection(false);
				isTrustZoneEnabled = false;
			}			
			// Example: if targetName is in the enable list, the box is checked, isTrustZoneEnabled
			// becomes true, the button is greyed out and the option composite is told about the
			// new state.
			trustZoneEnableButton.setEnabled(false);
			projectSetupProjectOptionsComposite.doOnTrustZoneEnablementUpdate();
		}
	}

	@Override
	public boolean isPageComplete() {
		// Reads the stored isValid without revalidating, so checkPage must have run since the last
		// edit for the answer to be current.
		if(projectSetupProjectOptionsComposite==null)
			return false;
		
		else if (projectSetupProjectOptionsComposite.isOptionGroupValid() && isValid)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean canFlipToNextPage(){
		// Same rule as isPageComplete, except the option composite's canFlipToNextPage is asked
		// instead of its validity.
		if(projectSetupProjectOptionsComposite==null)
			return false;
		else if (projectSetupProjectOptionsComposite.canFlipToNextPage() && isValid)
			return true;
		else
			return false;
	}

	/**
	 * Is project name valid.
	 * @return the is project name valid.
	 */
	private boolean isProjectNameValid() {
		// Check project name validity
		String projectName = projectNameText.getText();
		// The name is checked as typed, with no trimming.
		IStatus projectNameValidityStatus = ProjectUtilities.checkProjectNameValidity(projectName);

		// Remove previous message
		setMessage(null, getMessageType());

		if (!projectNameValidityStatus.isOK()) {
			// A non-OK status is shown as an error only at ERROR severity; every other non-OK
			// severity is shown as a warning.
			setMessage(projectNameValidityStatus.getMessage(), (projectNameValidityStatus.getSeverity() == IStatus.ERROR)
					? IMessageProvider.ERROR
					: IMessageProvider.WARNING);
		}

		isValid = (projectNameValidityStatus.getSeverity() != IStatus.ERROR);
		return isValid;
	}

	/**
	 * Is project location valid.
	 * @return the is project location valid.
	 */
	private boolean isProjectLocationValid() {
		// An invalid name stops here, so its message stays and the location is not checked.
		if (!isProjectNameValid()) {
			return false;
		}

		// Check project location validity
		String projectName = projectNameText.getText();

		// Null here means the default location box is checked.
		String projectLocation = getProjectLocation();
		if ((projectLocation != null) && (projectSetupProjectOptionsComposite != null)) {
			// Prefer the location provided by the option composite, if any
			if (projectSetupProjectOptionsComposite.getProjectLocation() != null) {
				// The option composite's location replaces a custom location only; with the
				// default box checked, projectLocation stays null and is passed on as null.
				projectLocation = projectSetupProjectOptionsComposite.getProjectLocation();
			}
		}

		IStatus projectLocationValidityStatus = ProjectUtilities.checkProjectLocationValidity(projectLocation, projectName, true);

		// Remove previous message
		setMessage(null, getMessageType());

		if (!projectLocationValidityStatus.isOK()) {
			setMessage(projectLocationValidityStatus.getMessage(), (projectLocationValidityStatus.getSeverity() == IStatus.ERROR)
					? IMessageProvider.ERROR
					: IMessageProvider.WARNING);
		}

		// Overwrites the value set by the name check; both checks passed if this is true.
		isValid = (projectLocationValidityStatus.getSeverity() != IStatus.ERROR);
		return isValid;
	}

	@Override
	public void checkPage() {
		// The only path that both validates and updates the page's completion flag; every listener
		// on the name and location fields comes through here.
		setPageComplete(isProjectLocationValid());
	}
	
	/**
	 * Set the option group composite.
	 */
	private void setOptionGroupComposite(Boolean trustZoneEnabled, Boolean multiCpuEnabled) {
		// This local shadows the field, so the field is reached only through this.targetName.
		final String targetName = ((ISTM32EmptyProjectWizard) getWizard()).getSelectedTargetName();
		boolean isTargetUpdated = false;
		// Example: stored null and selected "A" counts as an update; stored "A" and selected "A"
		// does not; stored "A" and selected null does; both null does not.
		if ((targetName != null) || (this.targetName != null)) {
			if (targetName == null || !targetName.equals(this.targetName)) {
				this.targetName = targetName;
				// A new target drops the previous TrustZone choice and turns multi-CPU back on.
				isTrustZoneEnabled = false;
				isMultiCpuEnabled = true;
				isTargetUpdated = true;
			}
		}
		
		setProjectSetupOptionGroupVisible();
		
		// Must run before setTargetAdapterGroupVisible, which hides the adapter group whenever the
		// structure composite is visible.
		setProjectStructureOptionGroupVisible(targetName, isTargetUpdated);
		
		setTargetAdapterGroupVisible(trustZoneEnabled, multiCpuEnabled, isTargetUpdated);

		
		Set<MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract> optionGroupCompositeSet = new HashSet<MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract>();
		// After createControl the field holds at least the placeholder, so providers are asked
		// again only when the target changes; otherwise the current composite is kept.
		if ((projectSetupProjectOptionsComposite == null) || isTargetUpdated ) {
			final Set<IMCUProjectCreationWizardProjectOptionsGroupProvider> projectSetupPageOptionGroupProviderSet = MCUProjectCreationUiRegistry.getInstance().getProjectSetupProjectOptionsGroupProviderSet();
			for (IMCUProjectCreationWizardProjectOptionsGroupProvider projectSetupPageOptionGroupProvider : projectSetupPageOptionGroupProviderSet) {
				// Providers are matched against the field just updated above, and each valid
				// provider builds its composite under the shared options parent.
				if (projectSetupPageOptionGroupProvider.isValid(this.targetName)) {
					optionGroupCompositeSet.add(projectSetupPageOptionGroupProvider.getOptionsGroupComposite(this, mainProjectSetupOptionGroupComposite));			
				}
			}
		} else { 
			optionGroupCompositeSet.add(projectSetupProjectOptionsComposite);
		}
		
		// No matching provider: the old composite is disposed and a fresh hidden placeholder takes
		// its place.
		if (optionGroupCompositeSet.isEmpty()) {
			if (projectSetupProjectOptionsComposite != null) {
				projectSetupProjectOptionsComposite.dispose();
			}
			projectSetupProjectOptionsComposite = getDefaultProjectSetupProjectOptionsComposite();
		} else if (optionGroupCompositeSet.size() != 1) {
			if (projectSetupProjectOptionsComposite != null) {
				projectSetupProjectOptionsComposite.dispose();
			}
			// More than one matching provider is treated as a contribution error: a red label is
			// shown and both validity methods return false, which keeps the page incomplete.
			projectSetupProjectOptionsComposite = new MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract(this, mainProjectSetupOptionGroupComposite, SWT.NONE) {
				@Override
				public void createControl(Composite parent) {
					Label projectSetupOptionContributionErrorLabel = new Label(parent, SWT.NONE);
					projectSetupOptionContributionErrorLabel.setText(UiMessages.NewProjectWizard_ProjectSetupPage_ProjectOptionsGroup_ContributionError_Text);
					projectSetupOptionContributionErrorLabel.setForeground(mainProjectSetupOptionGroupComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
				}
				@Override
				public boolean isOptionGroupValid() {
					return false;
				}
				@Override
				public boolean canFlipToNextPage()  {
					return false;
				}
			};
		} else {
			// With exactly one composite, the old one is disposed only on a target change;
			// otherwise the set holds the current composite, which is simply kept.
			if (isTargetUpdated && (projectSetupProjectOptionsComposite != null)) {
				projectSetupProjectOptionsComposite.dispose();
			}
			projectSetupProjectOptionsComposite = optionGroupCompositeSet.iterator().next();
		}
	}
	@Override
	public String getProjectName() {
		// Returns the raw text; validity is judged separately by checkPage.
		return projectNameText.getText();
	}
	@Override
	public String getProjectLocation() {
		// Null signals the workspace default location, so callers must handle null rather than
		// read the greyed-out text.
		if (useDefaultProjectLocationCheckButton.getSelection()) {
			return null;
		}
		return projectLocationText.getText();
	}
	@Override
	public ProjectLanguageEnum getProjectLanguage() {
		// Radios are checked in order, C first; null is returned only if neither is selected.
		if (cLangButton.getSelection()) {
			return ProjectLanguageEnum.C;
		}
		
		if (cppLangButton.getSelection()) {
			return ProjectLanguageEnum.CPP;
		}
	
		return null;
	}	
	
	@Override
	public String getIocFile() {
		// This flow works without an IOC file.
		return null;
	}
	@Override
	public MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract getProjectSetupOptionComposite() {

		return projectSetupProjectOptionsComposite;
	}
	@Override
	public Boolean isTrustZoneDisabled() {
		
		// Tri-state: null when TrustZone is unsupported or the controls do not exist yet,
		// otherwise the inverse of the stored flag.
		if(trustZoneEnableButton != null && isTrustZoneSupported())
			return !isTrustZoneEnabled;
		return null;
	}
	@Override
	public IProjectStructure getProjectStructureObject() {
		IProjectStructure projectStructure = null;
		
		// Requires a selected target known to the product database; the structure is built from
		// the composite's ID and the selected project names, and is null when the MCU lists no
		// structures.
		if(getTargetObject().getMcu().getStructures() != null && projectStructureOptionsComposite != null)
			projectStructure = ProjectStructureCreationFactory.createProjectStructureFromFields(projectStructureOptionsComposite.getID(), projectStructureOptionsComposite.getSelectedProject().toArray(new String[0]));
		
		return projectStructure;
	}
	@Override
	public Boolean isMultiCpuDisabled() {

		Set<CpuCoreEnum> cpuCores = ((ISTM32EmptyProjectWizard) getWizard()).getSelectedTargetCpuCores();
		
		// Tri-state like isTrustZoneDisabled: null unless the selected cores allow multi-CPU
		// disabling and the button exists.
		boolean multiCpuSupported = CpuCoreEnum.isMultiCpuDisablingSupported(cpuCores);
		
		if(multiCpuEnableButton != null && multiCpuSupported)
			return !isMultiCpuEnabled;
		
		return null;
	}
	@Override
	public ITargetObject getTargetObject() {
		// Looked up afresh on each call from the wizard's current selection, so it follows target
		// changes without caching.
		return MCUProductDbResources.getInstance().getTarget(((ISTM32EmptyProjectWizard) getWizard()).getSelectedTargetName());
	}
	@Override
	public IIocTrustZoneSelection getIIocTrustZoneSelection() {
		// Delegates to the context composite, which is created in createControl; calling this
		// earlier would throw NullPointerException.
		return trustZoneContextOptionsComposite.getIocTrustZoneSelection();
	}
	@Override
	public boolean isIocImportFlow() {
		// Fixed to false here, which fixes several branches above: the structure group can be
		// shown, and explicit TrustZone arguments reach the context composite.
		return false;
	}
	@Override
	public boolean isExampleImportFlow() {
		// Fixed to false, so the remove button stays hidden.
		return false;
	}
	@Override
	public String getSelectedTargetName() {
		// Reads the wizard's current selection, which can differ from the stored targetName until
		// setOptionGroupComposite has run.
		return ((ISTM32EmptyProjectWizard) getWizard()).getSelectedTargetName();
	}

}
