package com.jetbrains.objc.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.psi.OCClassDeclaration;

/**
 * A kind of declaration in a class body, by the element type of its PSI.
 */
public enum OCDeclarationKind {
  Synthesize(OCElementTypes.SYNTHESIZED_PROPERTIES_LIST);

  private final IElementType myElementType;

  OCDeclarationKind(IElementType elementType) {
    myElementType = elementType;
  }

  /**
   * Where a new declaration of this kind goes in the class: on the line after the last one, else
   * before the class's first method (or its "@end").
   */
  public int getChildrenEndOffset(PsiElement parent) {
    PsiElement last = null;
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only direct children are looked at, and the last one of the type wins.
      if (OCElementUtil.getElementType(child) == myElementType) last = child;
    }
    if (last == null) {
      // With none yet, a class gives where its methods start, and any other parent gives its end.
      return parent instanceof OCClassDeclaration ? ((OCClassDeclaration)parent).getMethodsStartOffset(false) : parent.getTextRange().getEndOffset();
    }
    final int end = last.getTextRange().getEndOffset();
    final String text = parent.getContainingFile().getText();
    // A newline right after the last one is stepped over so the new one starts a line: an end of
    // 120 with '\n' there gives 121.
    return end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
  }
}
