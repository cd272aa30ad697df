// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A check box with a third state, DONT_CARE (some of several items have it).
package com.intellij.util.ui;

import javax.swing.JCheckBox;

public class ThreeStateCheckBox extends JCheckBox {
  public enum State {SELECTED, NOT_SELECTED, DONT_CARE}

  private State myState = State.NOT_SELECTED;

  public ThreeStateCheckBox(String text) {
    super(text);
  }

  public State getState() {
    return myState;
  }

  public void setState(State state) {
    myState = state;
    super.setSelected(state == State.SELECTED);
  }

  public void setSelected(boolean selected) {
    myState = selected ? State.SELECTED : State.NOT_SELECTED;
    super.setSelected(selected);
  }
}
