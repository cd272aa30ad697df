// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
  public abstract String getLookupString();

  public Object getObject() {
    return this;
  }

  public String toString() {
    return getLookupString();
  }
}
