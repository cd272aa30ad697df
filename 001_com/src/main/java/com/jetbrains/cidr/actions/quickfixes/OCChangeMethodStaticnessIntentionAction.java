/*
 * Quick fix that replaces the first '-' or '+' in the text of the method's definition with the
 * sign for the wanted kind of method.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a method a class method ('+') or an instance method ('-'): the sign its declaration starts
 * with is changed.
 */
public class OCChangeMethodStaticnessIntentionAction extends OCQuickFix {
  /**
   * When null the fix is unavailable and the text says just "method".
   */
  @Nullable private final OCMethodSymbol mySymbol;
  private final boolean myMakeStatic;

  public OCChangeMethodStaticnessIntentionAction(@Nullable OCMethodSymbol symbol, boolean makeStatic) {
    mySymbol = symbol;
    myMakeStatic = makeStatic;
  }

  @Override
  protected String getTextInternal() {
    return "Make " + (mySymbol == null ? "method" : mySymbol.getNameWithKindLowercase()) + (myMakeStatic ? " static" : " non-static");
  }

  @NotNull
  public String getFamilyName() {
    return "Change method staticness";
  }

  @Override
  protected boolean isAvailable() {
    return mySymbol != null && mySymbol.locateDefinition() != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement method = mySymbol == null ? null : mySymbol.locateDefinition();
    if (method == null) return;
    String text = method.getText();
    // With only one sign present, max picks its index over -1; when both are present the next line
    // takes the earlier one, e.g. "- (int)a:(int)b+c" uses the '-' at index 0.
    int sign = Math.max(text.indexOf('-'), text.indexOf('+'));
    if (text.indexOf('-') >= 0 && text.indexOf('+') >= 0) sign = Math.min(text.indexOf('-'), text.indexOf('+'));
    // A definition with no sign is left unchanged.
    if (sign < 0) return;
    int offset = method.getTextRange().getStartOffset() + sign;
    // Exactly one character is replaced, so a method that already has the wanted sign keeps the
    // same text.
    OCChangeTextIntentionAction.replaceText(method.getContainingFile(), offset, offset + 1, myMakeStatic ? "+" : "-");
  }
}
