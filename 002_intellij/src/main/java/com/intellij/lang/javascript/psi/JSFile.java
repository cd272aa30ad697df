package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

/**
 * A JavaScript file: its children are the statements and functions of the script.
 */
public interface JSFile extends PsiFile, JSElement {
  /**
   * The top-level statements and function declarations of the script.
   */
  JSSourceElement[] getStatements();
}
