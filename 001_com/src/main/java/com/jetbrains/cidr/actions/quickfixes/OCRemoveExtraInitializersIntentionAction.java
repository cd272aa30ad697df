/*
 * Works on text offsets rather than the tree: one range is computed from the initializers' offsets
 * and handed to OCChangeTextIntentionAction.replaceText with an empty replacement. The list and
 * the index are fixed at construction, and isAvailable checks that the index lies inside the list
 * and that its element is still valid.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the members of an initializer list past the ones the initialized type has room for,
 * with the commas before them.
 */
public class OCRemoveExtraInitializersIntentionAction extends OCQuickFix {
  private final List<PsiElement> myInitializers;
  private final int myFirstExtra;

  public OCRemoveExtraInitializersIntentionAction(@NotNull List<? extends PsiElement> initializers, int firstExtra) {
    myInitializers = new ArrayList<PsiElement>(initializers);
    myFirstExtra = firstExtra;
  }

  @Override
  protected String getTextInternal() {
    return "Remove excess initializers";
  }

  @NotNull
  public String getFamilyName() {
    return getTextInternal();
  }

  @Override
  protected boolean isAvailable() {
    // An index at or past the list's end leaves nothing to remove.
    return myFirstExtra < myInitializers.size() && myInitializers.get(myFirstExtra).isValid();
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement first = myInitializers.get(myFirstExtra);
    PsiElement last = myInitializers.get(myInitializers.size() - 1);
    // Starting at the previous initializer's end takes the comma and spaces before the first extra
    // one, e.g. "{1, 2, 3}" with firstExtra 1 loses ", 2, 3" and becomes "{1}".
    int start = myFirstExtra > 0 ? myInitializers.get(myFirstExtra - 1).getTextRange().getEndOffset() : first.getTextRange().getStartOffset();
    int end = last.getTextRange().getEndOffset();
    // With no member before, the commas and whitespace after the range go instead, e.g. "{1, }"
    // with firstExtra 0 becomes "{}".
    if (myFirstExtra == 0) {
      String text = first.getContainingFile().getText();
      while (end < text.length() && (text.charAt(end) == ',' || Character.isWhitespace(text.charAt(end)))) end++;
    }
    OCChangeTextIntentionAction.replaceText(first.getContainingFile(), start, end, "");
  }
}
