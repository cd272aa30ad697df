/*
 * Case clause of a switch, exposing the value written after case.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSCaseClauseImpl extends JSElementImpl implements JSCaseClause {
  public JSCaseClauseImpl() {
    super(JSElementTypes.CASE_CLAUSE);
  }

  /**
   * The first direct expression child, so case x + 1: gives x + 1.
   */
  public JSExpression getCaseExpression() {
    return findChildByClass(JSExpression.class);
  }
}
