// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The name of an option of the code-style pages.
package com.intellij.application.options;

public class OptionId {
  private final String myName;

  public OptionId(String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }
}
