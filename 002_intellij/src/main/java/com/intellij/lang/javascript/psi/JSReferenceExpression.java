package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;

/**
 * A name, alone or after a qualifier: a or q.a. It refers to what the name resolves to.
 */
public interface JSReferenceExpression extends JSExpression, PsiPolyVariantReference {
  /**
   * The name alone, without the qualifier; for q.a it is a.
   */
  String getReferencedName();

  PsiElement getReferenceNameElement();

  /** The expression before the dot, or null. */
  JSExpression getQualifier();
}
