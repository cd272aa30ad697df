// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.frame;

public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(XValueNode node, XValuePlace place);

  public String getEvaluationExpression() {
    return null;
  }

  public void computeSourcePosition(XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }
}
