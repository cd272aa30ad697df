package com.jetbrains.objc.lang.completion;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCReferenceElement;

/**
 * The places completion is offered at.
 */
public class OCCompletionPatterns {
  /** A name being typed as a reference. */
  public static final PsiElementPattern.Capture<PsiElement> REFERENCE_ELEMENT =
    PlatformPatterns.psiElement(OCTokenTypes.IDENTIFIER).withParent(OCReferenceElement.class);

  /** Inside a literal, e.g. a string. */
  public static final PsiElementPattern.Capture<PsiElement> LITERAL_EXPRESSION =
    PlatformPatterns.psiElement().withParent(OCLiteralExpression.class);
}
