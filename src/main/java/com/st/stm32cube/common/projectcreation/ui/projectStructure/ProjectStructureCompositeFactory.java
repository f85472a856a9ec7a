/*
 * Builds the project structure composite for the page's target: only the first structure of the
 * target's MCU is shown, as one check box per sub-project in the structure's key order, every box
 * checked at first. When there is no target or no structure, the composite has no boxes, is
 * hidden, gives a null id and an empty selection, and reset does nothing. Selection is read back
 * from the boxes, so the names returned are the box texts.
 */
package com.st.stm32cube.common.projectcreation.ui.projectStructure;

import com.st.stm32cube.common.projectcreation.ui.wizard.IProjectSetupPage;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Structure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds the project structure composite of the page's target: one check box per sub-project.
 */
public class ProjectStructureCompositeFactory {

  private ProjectStructureCompositeFactory() {
  }

  public static IProjectStructureComposite createProjectStructureComposite(IProjectSetupPage page, Composite parent, int columns) {
    final ITargetObject target = page.getTargetObject();
    // A null target, a null structure list and an empty one all give a null structure; with
    // several structures, the one at index 0 is used.
    final Structure structure = ((target != null) && (target.getMcu().getStructures() != null) && !target.getMcu().getStructures().isEmpty())
        ? target.getMcu().getStructures().get(0) : null;
    return new ProjectStructureComposite(parent, structure, columns);
  }

  private static class ProjectStructureComposite extends Composite implements IProjectStructureComposite {
    private final Structure structure;
    private final List<Button> projectButtons = new ArrayList<>();

    ProjectStructureComposite(Composite parent, Structure structure, int columns) {
      super(parent, SWT.NONE);
      this.structure = structure;
      // Equal-width columns: five sub-projects in two columns take three rows.
      setLayout(new GridLayout(columns, true));
      setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
      if (structure != null) {
        for (String project : structure.getProjects().keySet()) {
          Button projectButton = new Button(this, SWT.CHECK);
          projectButton.setText(project);
          projectButtons.add(projectButton);
        }
        // Called after every box exists, so all start checked.
        reset();
      }
      setVisible(structure != null);
    }

    @Override
    public String getID() {
      return (structure == null) ? null : structure.getId();
    }

    @Override
    public List<String> getSelectedProject() {
      List<String> selectedProjects = new ArrayList<>();
      for (Button projectButton : projectButtons) {
        if (projectButton.getSelection()) {
          // The box text is the sub-project name, so the result lists chosen names in structure
          // order, ready for the structure selection.
          selectedProjects.add(projectButton.getText());
        }
      }
      return selectedProjects;
    }

    @Override
    public void reset() {
      projectButtons.forEach(projectButton -> projectButton.setSelection(true));
    }

    @Override
    public boolean getVisible() {
      // The group is hidden when the target has no structure, while this composite keeps its own flag.
      return super.getVisible() && getParent().getVisible();
    }
  }
}
