package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCSendMessageExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Converts a file's manual reference counting to automatic reference counting: a release message
 * that is a statement goes, and a retain or autorelease message is replaced by its receiver.
 */
public class OCMigrateToARCIntentionAction extends OCQuickFix {
  private final PsiElement myPlace;

  public OCMigrateToARCIntentionAction(@NotNull PsiElement place) {
    myPlace = place;
  }

  @Override
  protected String getTextInternal() {
    return "Convert to Objective-C ARC";
  }

  @NotNull
  public String getFamilyName() {
    return getTextInternal();
  }

  @Override
  protected boolean isAvailable() {
    return myPlace.isValid();
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiFile target = myPlace.getContainingFile();
    // Messages are collected in document order from the whole file of the place, not only from the
    // place.
    List<OCSendMessageExpression> messages = new ArrayList<OCSendMessageExpression>(PsiTreeUtil.findChildrenOfType(target, OCSendMessageExpression.class));
    // From the last to the first, so that the messages still to come keep their places.
    for (int i = messages.size() - 1; i >= 0; i--) {
      OCSendMessageExpression message = messages.get(i);
      // A message inside an already deleted statement is no longer valid and is skipped.
      if (!message.isValid()) continue;
      String selector = message.getMessageSelector();
      OCExpression receiver = message.getReceiverExpression();
      if (receiver == null) continue;
      // A release is removed only when it is a whole statement: "[x release];" goes, while a
      // release inside another expression stays.
      if (OCElementUtil.isReleaseSelector(selector) && message.getParent() instanceof OCExpressionStatement) {
        OCChangeUtil.delete(message.getParent());
      }
      else if ("retain".equals(selector) || "autorelease".equals(selector)) {
        // The whole message is replaced by its receiver's text: "[x retain]" becomes "x".
        OCChangeTextIntentionAction.replaceText(target, message.getTextRange().getStartOffset(), message.getTextRange().getEndOffset(),
                                                receiver.getText());
      }
    }
  }
}
