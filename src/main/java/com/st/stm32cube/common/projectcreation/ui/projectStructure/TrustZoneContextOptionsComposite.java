package com.st.stm32cube.common.projectcreation.ui.projectStructure;

import com.st.stm32cube.common.ecosystemintegration.registry.IIocTrustZoneSelection;
import com.st.stm32cube.common.projectcreation.ui.wizard.MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * TrustZone contexts of the new project, shown while TrustZone is enabled.
 */
public class TrustZoneContextOptionsComposite extends Composite {

  static final String[] CONTEXTS = { "Secure", "NonSecure" }; //$NON-NLS-1$ //$NON-NLS-2$

  private final List<Button> contextButtons = new ArrayList<>();

  public TrustZoneContextOptionsComposite(Composite parent, int style) {
    super(parent, style);
    setLayout(new GridLayout(CONTEXTS.length, false));
    setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    for (String context : CONTEXTS) {
      Button contextButton = new Button(this, SWT.CHECK);
      contextButton.setText(context);
      contextButton.setSelection(true);
      contextButtons.add(contextButton);
    }
    // Hidden until the page shows it, which lays out and sizes the window itself.
    setVisible(false);
    ((GridData) getLayoutData()).exclude = true;
  }

  /**
   * Shows the contexts when visible; a target change chooses every context again.
   */
  public void setVisibleAdapter(boolean visible, ITargetObject target, MCUProjectCreationWizardProjectOptionsGroupCompositeAbstract projectOptionsComposite, boolean isTargetUpdated) {
    if (isTargetUpdated) {
      contextButtons.forEach(contextButton -> contextButton.setSelection(true));
    }
    setVisible(visible);
    ((GridData) getLayoutData()).exclude = !visible;
    // The page may need more room: the wizard window grows to the page's size, then lays it out again.
    final Shell shell = getShell();
    final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    shell.setSize(Math.max(size.x, shell.getSize().x), Math.max(size.y, shell.getSize().y));
    shell.layout(true, true);
  }

  public IIocTrustZoneSelection getIocTrustZoneSelection() {
    final List<String> contexts = new ArrayList<>();
    for (Button contextButton : contextButtons) {
      if (contextButton.getSelection()) {
        contexts.add(contextButton.getText());
      }
    }
    return () -> contexts;
  }
}
