package com.jetbrains.objc.psi;

/** A statement with a label before it, the target of a goto. */
public interface OCLabeledStatement extends OCStatement, com.intellij.psi.PsiNameIdentifierOwner {
}
