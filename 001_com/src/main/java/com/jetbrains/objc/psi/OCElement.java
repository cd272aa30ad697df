package com.jetbrains.objc.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/**
 * Base of all elements in this tree.
 */
public interface OCElement extends PsiElement {
  OCFile getContainingOCFile();

  /**
   * Returns the text of the element including the expansion of macros.
   */
  String getTextWithMacros();

  /**
   * Returns the range of the element in its containing file including the expansion of macros.
   */
  TextRange getRangeWithMacros();

  /**
   * Reports whether the element is empty.
   */
  public boolean isEmpty();

  @Override
  public int getTextOffset();
  
  /**
   * An offset kept separate from getTextOffset().
   */
  public int getComplexOffset();
}
