// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings {
  private final CodeStyleSettings myContainer;
  private final String myTagName;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myContainer = container;
    myTagName = tagName;
  }

  /** The name of the element the settings are kept under. */
  public String getTagName() {
    return myTagName;
  }

  public CodeStyleSettings getContainer() {
    return myContainer;
  }
}
