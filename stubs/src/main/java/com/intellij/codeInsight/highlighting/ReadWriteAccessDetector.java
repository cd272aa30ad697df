// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Tells whether an expression reads or writes what it refers to.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.PsiElement;

public abstract class ReadWriteAccessDetector {
  public enum Access { Read, Write, ReadWrite }

  public abstract Access getExpressionAccess(PsiElement expression);
}
