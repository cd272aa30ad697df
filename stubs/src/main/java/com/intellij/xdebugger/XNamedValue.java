// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger;

import com.intellij.xdebugger.frame.XValue;

public abstract class XNamedValue extends XValue {
  protected final String myName;

  protected XNamedValue(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
