/*
 * Builds a quick fix that swaps a problem element for a replacement element given when the fix is
 * created. The replacement is held through a smart pointer made in the constructor, and invoke
 * resolves it and hands both elements to OCChangeUtil.replaceHandlingMacros. Display text and
 * family name are fixed strings from the constructor.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.objc.lang.OCChangeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Intention action that replaces problem element by another one.
 */
public class OCChangeElementIntentionAction extends OCPsiElementQuickFix<PsiElement> {
  private SmartPsiElementPointer myNewElementPtr;
  private String myIntentionName;
  private String myFamilyName;

  public OCChangeElementIntentionAction(PsiElement problemElement, PsiElement newElement, String intentionName) {
    // The intention name also serves as the family name.
    this(problemElement, newElement, intentionName, intentionName);
  }

  public OCChangeElementIntentionAction(PsiElement problemElement,
                                        PsiElement newElement,
                                        String intentionName,
                                        String familyName) {
    super(problemElement);
    final SmartPointerManager pointerManager = SmartPointerManager.getInstance(newElement.getProject());
    // A smart pointer lets the replacement be found again if the PSI changes before the fix runs.
    myNewElementPtr = pointerManager.createSmartPsiElementPointer(newElement, newElement.getContainingFile());
    myIntentionName = intentionName;
    myFamilyName = familyName;
  }

  @Override
  protected String getTextInternal() {
    return myIntentionName;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return myFamilyName;
  }

  @Override
  protected void invoke(PsiFile file, @NotNull PsiElement problemElement) {
    // The pointer is resolved only now, when the replacement is applied.
    OCChangeUtil.replaceHandlingMacros(problemElement, myNewElementPtr.getElement());
  }
}
