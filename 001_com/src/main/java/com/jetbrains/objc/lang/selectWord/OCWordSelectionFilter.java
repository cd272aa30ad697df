package com.jetbrains.objc.lang.selectWord;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;

/**
 * Filter controlling CamelCase selection. We don't want it to work in preprocessor directive content and @-prefixed string literals.
 */
public class OCWordSelectionFilter implements Condition<PsiElement> {
  @Override
  public boolean value(PsiElement element) {
    // Directive content never gets CamelCase stepping.
    if (OCSelectorWordSelectioner.isDirectiveContent(element)) return false;
    ASTNode node = element.getNode();
    if (node.getElementType() == OCTokenTypes.STRING_LITERAL) {
      ASTNode prev = node.getTreePrev();
      // A string literal directly preceded by an AT token is treated as an @-prefixed literal and
      // excluded; plain C strings still allow CamelCase.
      if (prev != null && prev.getElementType() == OCTokenTypes.AT) return false;
    }
    return true;
  }
}
