package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiFile;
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

  protected String getCastText() {
    return "(" + myType.getName() + ")";
  }

  @Override
  protected void invoke(PsiFile file, @NotNull OCExpression expression) {
    int offset = expression.getTextRange().getStartOffset();
    OCChangeTextIntentionAction.replaceText(expression.getContainingFile(), offset, offset, getCastText());
  }
}
