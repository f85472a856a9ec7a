/*
 * Wizard page that shows the firmware package of the selected target and collects the firmware
 * repository, an optional custom repository and the library copy mode of the code generator.
 * Package name and version come from the target chosen on the project setup page, unless
 * forceFirmwareSetupDataUpdate has fixed them from an .ioc file. Each getter also answers before
 * createControl has run, from forced values or defaults. The copy modes depend on whether the
 * target selector has an example picked, so setLibraryCopyModes rebuilds the radio buttons
 * whenever that changes.
 */
package com.st.stm32cube.common.projectcreation.ui.wizard;

import com.st.stm32cube.common.ecosystemintegration.core.MCUEcoSystemIntegrationHelper;
import com.st.stm32cube.common.ecosystemintegration.registry.IocGeneratorLibraryCopyMode;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Firmware package of the target's series, the firmware repository and the library copy mode.
 */
public class FirmwareSetupPage extends WizardPage implements IFirmwareSetupPage {

  /**
   * System property that points the firmware repository elsewhere than its default folder.
   */
  public static final String FIRMWARE_REPOSITORY_PROPERTY = "com.st.stm32cube.firmware.repository"; //$NON-NLS-1$

  /**
   * Values set by forceFirmwareSetupDataUpdate; once set, each one takes precedence over the
   * target's data and is never cleared.
   */
  private String forcedFirmwareName;
  private String forcedFirmwareVersion;
  private String forcedCustomFirmwareRepository;

  private Label firmwarePackageLabel;
  private Text firmwareRepositoryText;
  private Group libraryCopyModeGroup;
  private final List<Button> libraryCopyModeButtons = new ArrayList<>();
  private Button customFirmwareRepositoryButton;
  private Text customFirmwareRepositoryText;

  public FirmwareSetupPage() {
    super("Firmware Library Package Setup"); //$NON-NLS-1$
    setTitle("Firmware Library Package Setup");
    setDescription("Firmware package of the target and how its libraries are used");
  }

  /**
   * The system property wins when set. Otherwise the path is the STM32Cube/Repository folder under
   * user.home; for example, a user.home of /home/u gives /home/u/STM32Cube/Repository.
   */
  public static String getDefaultFirmwareRepository() {
    return System.getProperty(FIRMWARE_REPOSITORY_PROPERTY, new File(System.getProperty("user.home"), "STM32Cube/Repository").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  public void createControl(Composite parent) {
    Composite pageRootComposite = new Composite(parent, SWT.NONE);
    // Two columns: each caption label is followed by its field, and the copy mode group spans
    // both.
    pageRootComposite.setLayout(new GridLayout(2, false));

    new Label(pageRootComposite, SWT.NONE).setText("Firmware package:");
    firmwarePackageLabel = new Label(pageRootComposite, SWT.NONE);
    firmwarePackageLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    new Label(pageRootComposite, SWT.NONE).setText("Firmware repository:");
    firmwareRepositoryText = new Text(pageRootComposite, SWT.BORDER);
    firmwareRepositoryText.setText(getDefaultFirmwareRepository());
    firmwareRepositoryText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    libraryCopyModeGroup = new Group(pageRootComposite, SWT.NONE);
    libraryCopyModeGroup.setText("Code generator options");
    libraryCopyModeGroup.setLayout(new GridLayout());
    libraryCopyModeGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
    // Called once the group exists, because setLibraryCopyModes does nothing while the group is
    // null.
    setLibraryCopyModes();

    customFirmwareRepositoryButton = new Button(pageRootComposite, SWT.CHECK);
    customFirmwareRepositoryButton.setText("Use a custom firmware repository:");
    customFirmwareRepositoryText = new Text(pageRootComposite, SWT.BORDER);
    customFirmwareRepositoryText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    customFirmwareRepositoryText.setEnabled(false);
    // Keeps the text field enabled exactly while the check box is checked.
    customFirmwareRepositoryButton.addListener(SWT.Selection, e -> customFirmwareRepositoryText.setEnabled(customFirmwareRepositoryButton.getSelection()));
    // Applies a custom repository that was forced before these controls existed.
    setCustomFirmwareRepository();

    setControl(pageRootComposite);
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // Refreshed on every show because the target may have changed on an earlier page; the layout
      // then resizes the label to fit its new text.
      firmwarePackageLabel.setText(getFirmwareName() + " " + getFirmwareVersion()); //$NON-NLS-1$
      firmwarePackageLabel.getParent().layout();
    }
    super.setVisible(visible);
  }

  private ITargetObject getTargetObject() {
    // Assumes the wizard implements ISTM32ProjectWizard; the target object comes from the project
    // setup page, not from the target page.
    return ((ISTM32ProjectWizard) getWizard()).getProjectSetupPage().getTargetObject();
  }

  @Override
  public String getFirmwareName() {
    if (forcedFirmwareName != null) {
      return forcedFirmwareName;
    }
    // Without a forced name, the name of the selected target's MCU is returned; it is null while
    // no target object exists.
    return (getTargetObject() == null) ? null : getTargetObject().getMcu().getFirmwareName();
  }

  @Override
  public String getFirmwareVersion() {
    if (forcedFirmwareVersion != null) {
      return forcedFirmwareVersion;
    }
    return (getTargetObject() == null) ? null : getTargetObject().getMcu().getFirmwareVersion();
  }

  @Override
  public String getFirmwareRepository() {
    // Before createControl the text field is null, so the default repository is returned.
    return (firmwareRepositoryText == null) ? getDefaultFirmwareRepository() : firmwareRepositoryText.getText();
  }

  @Override
  public String getCustomFirmwareRepository() {
    // Before createControl the forced value is returned, which may be null.
    if (customFirmwareRepositoryButton == null) {
      return forcedCustomFirmwareRepository;
    }
    // Once the controls exist, the text is returned only while the check box is checked.
    return customFirmwareRepositoryButton.getSelection() ? customFirmwareRepositoryText.getText() : null;
  }

  @Override
  public Integer getLibraryCopyModeId() {
    // Each radio button carries its mode id as data, set by setLibraryCopyModes.
    for (Button libraryCopyModeButton : libraryCopyModeButtons) {
      if (libraryCopyModeButton.getSelection()) {
        return (Integer) libraryCopyModeButton.getData();
      }
    }
    // Reached before createControl or when no button is checked; for example, with mode 0 flagged
    // as default and mode 1 not, the result is 0.
    for (IocGeneratorLibraryCopyMode libraryCopyMode : getLibraryCopyModeSet()) {
      if (libraryCopyMode.isDefaultSelection()) {
        return libraryCopyMode.getId();
      }
    }
    return null;
  }

  /**
   * The modes of a new project, or of an example when the target selector has one picked.
   */
  private Iterable<IocGeneratorLibraryCopyMode> getLibraryCopyModeSet() {
    // Without a wizard or target page, the page is treated as having no example selected.
    final ITargetSetupPage targetSetupPage = (getWizard() == null) ? null : ((ISTM32ProjectWizard) getWizard()).getTargetSetupPage();
    final boolean isExampleSelected = (targetSetupPage != null) && targetSetupPage.getTargetSelector().isExampleSelected();
    // Passes true for a new project and false when an example is selected.
    return MCUEcoSystemIntegrationHelper.getIocGenerator().getLibraryCopyModeSet(!isExampleSelected);
  }

  @Override
  public void setLibraryCopyModes() {
    // Does nothing before createControl; that method calls this one again once the group exists.
    if (libraryCopyModeGroup == null) {
      return;
    }
    // Disposes the previous buttons, so repeated calls replace the radio list instead of adding to
    // it.
    libraryCopyModeButtons.forEach(Button::dispose);
    libraryCopyModeButtons.clear();
    for (IocGeneratorLibraryCopyMode libraryCopyMode : getLibraryCopyModeSet()) {
      Button libraryCopyModeButton = new Button(libraryCopyModeGroup, SWT.RADIO);
      libraryCopyModeButton.setText(libraryCopyMode.getLabel());
      libraryCopyModeButton.setData(libraryCopyMode.getId());
      libraryCopyModeButton.setSelection(libraryCopyMode.isDefaultSelection());
      libraryCopyModeButtons.add(libraryCopyModeButton);
    }
    // Lays out the whole page, including nested composites, because the number of buttons can
    // change.
    libraryCopyModeGroup.getParent().layout(true, true);
  }

  @Override
  public void forceFirmwareSetupDataUpdate(String firmwareName, String firmwareVersion, String customFirmwareRepository) {
    // A null argument leaves the earlier forced value in place, so a later call with null never
    // clears one.
    if (firmwareName != null) {
      forcedFirmwareName = firmwareName;
    }
    if (firmwareVersion != null) {
      forcedFirmwareVersion = firmwareVersion;
    }
    if (customFirmwareRepository != null) {
      // Pushed to the controls at once when they exist; otherwise createControl applies it.
      forcedCustomFirmwareRepository = customFirmwareRepository;
      setCustomFirmwareRepository();
    }
  }

  private void setCustomFirmwareRepository() {
    // setSelection does not send a selection event in SWT, so the text field is enabled here
    // explicitly rather than through the listener.
    if ((customFirmwareRepositoryButton != null) && (forcedCustomFirmwareRepository != null)) {
      customFirmwareRepositoryButton.setSelection(true);
      customFirmwareRepositoryText.setEnabled(true);
      customFirmwareRepositoryText.setText(forcedCustomFirmwareRepository);
    }
  }
}
