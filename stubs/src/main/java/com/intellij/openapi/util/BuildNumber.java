// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class BuildNumber {
  private final String myText;

  public BuildNumber(String text) {
    myText = text;
  }

  public String asString() {
    return myText;
  }
}
