/*
 * Classic for statement whose body and condition come from its direct children.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.psi.PsiElement;
import com.intellij.lang.javascript.psi.JSStatement;

public class JSForStatementImpl extends JSElementImpl implements JSForStatement {
  public JSForStatementImpl() {
    super(JSElementTypes.FOR_STATEMENT);
  }

  public JSStatement getBody() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    // The body is the last direct statement child; null if there is none.
    return statements.length > 0 ? statements[statements.length - 1] : null;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSForStatement(this);
  }

  /** The expression between the two semicolons of for (init; condition; update). */
  public JSExpression getCondition() {
    // Counting semicolons places the scan: the first expression after exactly one semicolon is the
    // condition. For for (i = 0; i < n; i++) that is i < n. For for (;;) the count reaches two
    // first, which gives null.
    int semicolons = 0;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == JSTokenTypes.SEMICOLON) semicolons++;
      else if (semicolons == 1 && child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }
}
