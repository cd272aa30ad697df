// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings {
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myContainer = container;
  }

  public CodeStyleSettings getContainer() {
    return myContainer;
  }
}
