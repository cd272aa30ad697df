// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public String getTagName() {
    return myTagName;
  }

  public CodeStyleSettings getContainer() {
    return myContainer;
  }
}
