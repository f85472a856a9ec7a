package com.st.stm32cube.common.projectcreation.ui.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Radio buttons of which one only is selected; doOnSelectionUpdate runs when the choice changes.
 */
public abstract class RadioButtonGroup {

  private final List<Button> buttons = new ArrayList<>();

  public void addToGroup(Button button) {
    buttons.add(button);
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A radio button fires for the one left as well as for the one chosen.
        if (button.getSelection()) {
          for (Button other : buttons) {
            if (other != button) {
              other.setSelection(false);
            }
          }
          doOnSelectionUpdate();
        }
      }
    });
  }

  public abstract void doOnSelectionUpdate();
}
