package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * A name, alone or after a qualifier: a or q.a.
 */
public interface JSReferenceExpression extends JSExpression {
  String getReferencedName();

  PsiElement getReferenceNameElement();

  /** The expression before the dot, or null. */
  JSExpression getQualifier();
}
