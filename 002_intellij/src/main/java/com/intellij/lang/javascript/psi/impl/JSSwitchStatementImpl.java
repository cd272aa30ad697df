/*
 * Tree node for a switch statement, typed SWITCH_STATEMENT, that finds its switch expression among
 * its children. With no accept override, visiting takes the base class's path.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;

public class JSSwitchStatementImpl extends JSElementImpl implements JSSwitchStatement {
  public JSSwitchStatementImpl() {
    super(JSElementTypes.SWITCH_STATEMENT);
  }

  public JSExpression getSwitchExpression() {
    return findChildByClass(JSExpression.class);
  }
}
