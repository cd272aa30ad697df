// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The kind of a usage, by the text the usage view shows for its group.
package com.intellij.usages.impl.rules;

public class UsageType {
  private final String myName;

  public UsageType(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
