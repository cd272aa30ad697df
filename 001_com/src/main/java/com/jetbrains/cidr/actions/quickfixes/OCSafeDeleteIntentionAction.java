/*
 * Low-priority quick fix that passes one element to the IDE's safe-delete refactoring. The element
 * is wrapped in a single-item list for the base class, and the caller's word completes the text
 * "Safe delete the …".
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.safeDelete.SafeDeleteHandler;
import com.intellij.util.Processor;

import java.util.Collections;

public class OCSafeDeleteIntentionAction extends OCRemoveElementsIntentionAction implements LowPriorityAction {
  public OCSafeDeleteIntentionAction(PsiElement psiElement, String thing) {
    super(Collections.<PsiElement>singletonList(psiElement),
          "Safe delete the " + thing,
          "Safe delete");
  }

  @Override
  protected void invoke(final PsiFile file) {
    processElements(new Processor<PsiElement>() {
      public boolean process(PsiElement psiElement) {
        SafeDeleteHandler.invoke(psiElement.getProject(), new PsiElement[]{psiElement}, true);
        // Returning true tells the processor to carry on with any further elements.
        return true;
      }
    });
  }
}
