// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.keymap.impl;

public class KeymapImpl {
  private String myName;

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }
}
