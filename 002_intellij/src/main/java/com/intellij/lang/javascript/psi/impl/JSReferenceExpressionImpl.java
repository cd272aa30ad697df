package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;

public class JSReferenceExpressionImpl extends JSElementImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl() {
    super(JSElementTypes.REFERENCE_EXPRESSION);
  }

  public PsiElement getReferenceNameElement() {
    ASTNode name = findChildByType(JSTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  public String getReferencedName() {
    PsiElement name = getReferenceNameElement();
    return name == null ? null : name.getText();
  }

  public JSExpression getQualifier() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSReferenceExpression(this);
  }
}
