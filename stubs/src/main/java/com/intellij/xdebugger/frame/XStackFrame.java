// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.frame;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

public abstract class XStackFrame extends XValueContainer {
  public Object getEqualityObject() {
    return null;
  }

  public XSourcePosition getSourcePosition() {
    return null;
  }

  public XDebuggerEvaluator getEvaluator() {
    return null;
  }

  /**
   * Draws nothing here; the platform shows the frame's source position.
   */
  public void customizePresentation(SimpleColoredComponent component) {
  }
}
