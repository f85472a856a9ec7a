package com.st.stm32cube.common.ecosystemintegration.ui.registry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Picks the target (MCU or board), or an example, of a new project.
 */
public interface ITargetSelectorAdapter {

  /**
   * Builds the selector; a change of selection updates the wizard's buttons.
   */
  Control createControl(Composite parent, IWizard wizard);

  /**
   * Name of the picked MCU or board; null while nothing is picked.
   */
  String getSelectedTarget();

  /**
   * @return false when the selector does not know that target
   */
  boolean setSelectedTarget(String targetName);

  boolean isExampleSelected();

  /**
   * Name of the picked example.
   */
  String getExample();

  /**
   * Software pack version the picked example needs; empty when it needs none.
   */
  String getExampleSwPackVersion();

  /**
   * Checks that the example can be copied.
   * @return a status whose message is empty when it can, and tells why otherwise
   */
  IStatus setupExampleCopy(Shell shell, String location, String projectName, String targetName, String firmwareRepository,
                           String firmwareName, String firmwareVersion, int libraryCopyModeId, IProgressMonitor monitor);

  /**
   * Copies the example projects to location/projectName.
   * @return a status whose message is empty on success
   */
  IStatus copyExample(Shell shell, String location, String projectName, String targetName, String firmwareRepository,
                      String firmwareName, String firmwareVersion, int libraryCopyModeId, IProgressMonitor monitor);

  /**
   * @param disposeControls true to dispose the selector's controls as well
   */
  void dispose(boolean disposeControls);
}
