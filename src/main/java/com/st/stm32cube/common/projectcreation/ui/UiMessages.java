/*
 * Fills each public static String field with the text of the same-named key in messages.properties
 * when the class is first loaded, through the Eclipse NLS mechanism. Field names must match the
 * keys exactly; a field whose key is missing is not left null but gets a notice of the missing key
 * from NLS. Fields are plain statics, so any read triggers loading once, and from then on every
 * wizard page shares the same strings.
 */
package com.st.stm32cube.common.projectcreation.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the project creation wizards, read from messages.properties.
 */
public class UiMessages extends NLS {
  /**
   * Base name of the bundle; NLS looks up locale variants such as messages_fr.properties before
   * the plain file.
   */
  private static final String BUNDLE_NAME = "com.st.stm32cube.common.projectcreation.ui.messages"; //$NON-NLS-1$

  /**
   * The fields are not final because NLS assigns them by reflection during class initialisation;
   * renaming a field without renaming its key makes it show the missing-key notice.
   */
  public static String NewProjectFromExampleWizard_ExampleImport_FailOnCopy_Txt;
  public static String NewProjectFromExampleWizard_ExampleImport_FailOnFwLack_Txt;
  public static String NewProjectFromExampleWizard_ExampleImport_FailOnImport_Txt;
  public static String NewProjectFromExampleWizard_ExampleImport_FailOnLocalProjectLack_Txt;
  public static String NewProjectFromExampleWizard_ExampleImport_FailOnSwLack_Txt;
  public static String NewProjectFromExampleWizard_FinishProcess_CopyMonitorTask_Txt;
  public static String NewProjectFromExampleWizard_FinishProcess_ProjectImportMonitorTask_Txt;
  public static String NewProjectFromExampleWizard_FinishProcess_SetupCopyMonitorTask_Txt;
  public static String NewProjectFromExampleWizard_ProcessCopyFromFwPack_Job_Label;
  public static String NewProjectFromExampleWizard_ProcessImportProject_Job_Label;
  public static String NewProjectFromExampleWizard_ProcessSetupCopyFromFwPack_Job_Label;
  /**
   * Texts are shown as given; any that hold placeholders must be filled with NLS.bind before use.
   */
  public static String NewProjectFromExampleWizard_ProjectSetupPage_DestinationCopyAlreadyExist_Txt;
  public static String NewProjectWizard_ProjectSetupPage_BrowseIocFileButton_Label;
  public static String NewProjectWizard_ProjectSetupPage_BrowseIocFileDialog_Title;
  public static String NewProjectWizard_ProjectSetupPage_BrowseProjectLocationButton_Label;
  public static String NewProjectWizard_ProjectSetupPage_BrowseProjectLocationDialog_Text;
  public static String NewProjectWizard_ProjectSetupPage_BrowseProjectLocationDialog_Title;
  public static String NewProjectWizard_ProjectSetupPage_DefaultProjectLocationUsage_Label;
  public static String NewProjectWizard_ProjectSetupPage_IocFileGroup_Label;
  public static String NewProjectWizard_ProjectSetupPage_IocFile_EmptyError_Text;
  public static String NewProjectWizard_ProjectSetupPage_IocFile_InvalidFileError_Text;
  public static String NewProjectWizard_ProjectSetupPage_IocFile_Label;
  public static String NewProjectWizard_ProjectSetupPage_IocFile_UnsupportedTargetError_Text;
  public static String NewProjectWizard_ProjectSetupPage_LanguageGroup_Label;
  public static String NewProjectWizard_ProjectSetupPage_MultiCpuEnablementButton_Label;
  public static String NewProjectWizard_ProjectSetupPage_OptionGroup_Label;
  public static String NewProjectWizard_ProjectSetupPage_PageDescription_Text;
  public static String NewProjectWizard_ProjectSetupPage_PageTitle_Text;
  public static String NewProjectWizard_ProjectSetupPage_ProjectGroup_Label;
  public static String NewProjectWizard_ProjectSetupPage_ProjectLocation_Label;
  public static String NewProjectWizard_ProjectSetupPage_ProjectName_Label;
  public static String NewProjectWizard_ProjectSetupPage_ProjectOptionsGroup_ContributionError_Text;
  public static String NewProjectWizard_ProjectSetupPage_ProjectStructureGroup_Label;
  public static String NewProjectWizard_ProjectSetupPage_RemoveProjectButton_Label;
  public static String NewProjectWizard_ProjectSetupPage_TargetAdapterGroup_Label;
  public static String NewProjectWizard_ProjectSetupPage_TrustZoneEnablementButton_Label;
  public static String NewProjectWizard_TargetSetupPage_Error_ProjectSelection_InvalidSelection_Title;
  public static String NewProjectWizard_TargetSetupPage_Error_ProjectSelection_InvalidSelection_Txt;
  public static String NewProjectWizard_WaitForCompletion_Txt;

  static {
    // Runs once, before any field is read; until it ends, the fields are null.
    NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
  }

  /**
   * Only the static fields are used, so no instance is made.
   */
  private UiMessages() {
  }
}
