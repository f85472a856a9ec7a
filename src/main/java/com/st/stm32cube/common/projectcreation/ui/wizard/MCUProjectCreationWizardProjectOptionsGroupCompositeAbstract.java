package com.st.stm32cube.common.projectcreation.ui.wizard;

import org.eclipse.swt.widgets.Composite;

/**
 * Options group that a contribution adds to the project setup page. The defaults describe a group
 * that is always valid and sets nothing.
 */
public abstract class MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract extends Composite {

  protected final IProjectSetupPage projectSetupPage;

  public MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract(IProjectSetupPage projectSetupPage, Composite parent, int style) {
    super(parent, style);
    this.projectSetupPage = projectSetupPage;
    createControl(this);
  }

  /**
   * Builds the group's controls in the given composite (this one).
   */
  public abstract void createControl(Composite parent);

  public boolean isOptionGroupValid() {
    return true;
  }

  public boolean canFlipToNextPage() {
    return true;
  }

  /**
   * Location that replaces the one of the page; null keeps the page's.
   */
  public String getProjectLocation() {
    return null;
  }

  /**
   * Null means the .ioc generator's default mode.
   */
  public Integer getProjectRootModeId() {
    return null;
  }

  /**
   * Null means the .ioc generator's default mode.
   */
  public Integer getProjectStructureModeId() {
    return null;
  }

  public void doOnTrustZoneEnablementUpdate() {
  }

  public void doOnMultiCpuEnablementUpdate() {
  }
}
