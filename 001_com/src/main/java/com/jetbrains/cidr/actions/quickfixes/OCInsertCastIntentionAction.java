/*
 * Wraps an expression in a cast to the required type using two text insertions, one at each end of
 * the expression. getCastText supplies the prefix, so a subclass can change the cast's form, such
 * as a bridged cast, while keeping the placement and parenthesizing logic.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;

/**
 * Casts an expression to the type its place requires.
 */
public class OCInsertCastIntentionAction extends OCPsiElementQuickFix<OCExpression> {
  protected final OCType myType;

  public OCInsertCastIntentionAction(@NotNull OCExpression expression, @NotNull OCType type) {
    super(expression);
    myType = type;
  }

  @Override
  protected String getTextInternal() {
    return "Insert cast to '" + myType.getName() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Insert cast";
  }

  /**
   * Returns the text that goes before the expression. For a type named int this is "(int)".
   */
  protected String getCastText() {
    return "(" + myType.getName() + ")";
  }

  @Override
  protected void invoke(PsiFile file, @NotNull OCExpression expression) {
    int offset = expression.getTextRange().getStartOffset();
    // a cast binds tighter than a binary, conditional or assignment expression, which goes in parentheses
    boolean parenthesize = expression instanceof OCBinaryExpression || expression instanceof OCConditionalExpression ||
                           expression instanceof OCAssignmentExpression;
    // The closing parenthesis goes in at the end offset before anything is inserted at the start.
    // Inserting the cast first would shift the end by the cast's length. For a + b cast to int,
    // the result is "(int)(a + b)"; a plain reference x becomes "(int)x".
    int endOffset = expression.getTextRange().getEndOffset();
    PsiFile containingFile = expression.getContainingFile();
    if (parenthesize) OCChangeTextIntentionAction.replaceText(containingFile, endOffset, endOffset, ")");
    OCChangeTextIntentionAction.replaceText(containingFile, offset, offset, getCastText() + (parenthesize ? "(" : ""));
  }
}
