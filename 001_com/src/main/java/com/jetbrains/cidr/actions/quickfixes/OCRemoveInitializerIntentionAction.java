/*
 * Quick fix that deletes the initializer of a declarator. It is offered only when an initializer
 * is present, and its family name repeats the text shown to the user.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCDeclarator;

import org.jetbrains.annotations.NotNull;

public class OCRemoveInitializerIntentionAction extends OCPsiElementQuickFix<OCDeclarator> {
  public OCRemoveInitializerIntentionAction(OCDeclarator element) {
    super(element);
  }

  @Override
  protected String getTextInternal() {
    return "Remove the initializer";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getTextInternal();
  }

  @Override
  protected boolean isAvailable(@NotNull OCDeclarator element) {
    return element.getInitializer() != null;
  }

  @Override
  protected void invoke(PsiFile file, @NotNull OCDeclarator element) {
    // This runs only for an element on which isAvailable has already found an initializer.
    OCChangeUtil.delete(element.getInitializer());
  }
}
