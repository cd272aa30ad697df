/*
 * Rewrites a condition that assigns, as in if (x = f()), into "x = f();" followed by if (x). Two
 * plain text edits do this. The assignment is replaced by the target's text, then the saved
 * assignment text plus ";" and a line break is inserted at the start of the nearest enclosing
 * statement.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCStatement;

import org.jetbrains.annotations.NotNull;

/**
 * Takes an assignment out of a condition: it goes before the statement as a statement of its own,
 * and the condition tests the variable it assigns.
 */
public class OCExtractAssignmentIntentionAction extends OCPsiElementQuickFix<PsiElement> {
  private final OCExpression myTarget;

  public OCExtractAssignmentIntentionAction(@NotNull PsiElement assignment, @NotNull OCExpression target) {
    super(assignment);
    myTarget = target;
  }

  @Override
  protected String getTextInternal() {
    return "Extract assignment from the condition";
  }

  @NotNull
  public String getFamilyName() {
    return getTextInternal();
  }

  @Override
  protected boolean isAvailable(@NotNull PsiElement assignment) {
    // The fix is offered only while the assigned expression still exists and the assignment sits
    // inside some statement; with no statement there is nowhere to put the new line.
    return myTarget.isValid() && PsiTreeUtil.getParentOfType(assignment, OCStatement.class) != null;
  }

  @Override
  protected void invoke(PsiFile file, @NotNull PsiElement assignment) {
    OCStatement statement = PsiTreeUtil.getParentOfType(assignment, OCStatement.class);
    if (statement == null) return;
    PsiFile target = assignment.getContainingFile();
    // Both texts are read before any edit, because afterwards the assignment's place in the file
    // holds only the target's text.
    String assignmentText = assignment.getText();
    String targetText = myTarget.getText();
    // The later position is edited first. Replacing the assignment inside the statement does not
    // move the statement's start, so the start offset read next is still correct for the
    // insertion.
    int start = assignment.getTextRange().getStartOffset();
    OCChangeTextIntentionAction.replaceText(target, start, assignment.getTextRange().getEndOffset(), targetText);
    int offset = statement.getTextRange().getStartOffset();
    OCChangeTextIntentionAction.replaceText(target, offset, offset, assignmentText + ";\n");
  }
}
