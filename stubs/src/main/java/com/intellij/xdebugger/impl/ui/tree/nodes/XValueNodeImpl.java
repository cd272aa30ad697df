// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A value's row in the debugger's variables tree.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

public class XValueNodeImpl {
  private final XDebuggerTree myTree;
  private final XValue myValueContainer;

  public XValueNodeImpl(XDebuggerTree tree, XValue value) {
    myTree = tree;
    myValueContainer = value;
  }

  public XDebuggerTree getTree() {
    return myTree;
  }

  public XValue getValueContainer() {
    return myValueContainer;
  }
}
