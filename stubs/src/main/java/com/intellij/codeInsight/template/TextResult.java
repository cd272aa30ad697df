// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A template variable's value: its text.
package com.intellij.codeInsight.template;

public class TextResult implements Result {
  private final String myText;

  public TextResult(String text) {
    myText = text;
  }

  public String toString() {
    return myText;
  }
}
