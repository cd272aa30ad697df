// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
    return new PsiElementPattern.Capture<T>(aClass);
  }

  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return psiElement(PsiElement.class);
  }

  /** An element whose node is of the type: a leaf of the lexer's token type. */
  public static PsiElementPattern.Capture<PsiElement> psiElement(final com.intellij.psi.tree.IElementType type) {
    return psiElement().with(new PatternCondition<PsiElement>("withElementType") {
      @Override
      public boolean accepts(PsiElement element, com.intellij.util.ProcessingContext context) {
        return element.getNode() != null && element.getNode().getElementType() == type;
      }
    });
  }
}
