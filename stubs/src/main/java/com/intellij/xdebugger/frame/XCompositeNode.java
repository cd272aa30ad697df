// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.frame;

public interface XCompositeNode extends XValueCallback {
  void addChildren(XValueChildrenList children, boolean last);

  /** More children than shown: their number, or -1 when unknown. */
  void tooManyChildren(int remaining);

  void setErrorMessage(String errorMessage);

  boolean isObsolete();
}
