// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A step of a wizard: its component, shown while it is the current step.
package com.intellij.ide.wizard;

import javax.swing.Icon;
import javax.swing.JComponent;

public class StepAdapter {
  public JComponent getComponent() {
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public Icon getIcon() {
    return null;
  }

  /** The step is left: forward (or with Finish) its values are taken. */
  public void _commit(boolean finishChosen) {
  }
}
