// Stand-in for the IDE platform's class of this name: only the members this project calls.
// What an action shows for its current context: whether it is enabled and visible.
package com.intellij.openapi.actionSystem;

public class Presentation {
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    myVisible = visible;
  }

  private String myText;

  public void setText(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }
}
