/*
 * Works on the symbol's current definition: isAvailable requires a declarator that is the only one
 * in its declaration. invoke either delegates to OCRemoveDeclarationIntentionAction when the
 * declarator has no initializer, or deletes the text from the declaration's start up to the
 * declarator's start. The caller supplies the text.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a second declaration of a variable into an assignment to the first: the type before the
 * declarator goes, its initializer stays; without an initializer the declaration goes.
 */
public class OCReuseDeclarationIntentionAction extends OCQuickFix {
  private final OCSymbol mySymbol;
  private final String myText;

  public OCReuseDeclarationIntentionAction(@NotNull OCSymbol symbol, @NotNull String text) {
    mySymbol = symbol;
    myText = text;
  }

  @Override
  protected String getTextInternal() {
    return myText;
  }

  @NotNull
  public String getFamilyName() {
    return "Reuse the previous declaration";
  }

  @Override
  protected boolean isAvailable() {
    PsiElement definition = mySymbol.locateDefinition();
    OCDeclaration declaration = PsiTreeUtil.getParentOfType(definition, OCDeclaration.class);
    return definition instanceof OCDeclarator && declaration != null && declaration.getDeclarators().size() == 1;
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement definition = mySymbol.locateDefinition();
    OCDeclaration declaration = PsiTreeUtil.getParentOfType(definition, OCDeclaration.class);
    if (!(definition instanceof OCDeclarator) || declaration == null) return;
    // Without an initializer nothing would remain to assign, so the whole declaration goes through
    // the other fix, without usages.
    if (((OCDeclarator)definition).getInitializer() == null) {
      new OCRemoveDeclarationIntentionAction(mySymbol).invoke(file.getProject(), null, file);
      return;
    }
    // Cuts what precedes the declarator, e.g. "int x = 5;" becomes "x = 5;".
    OCChangeTextIntentionAction.replaceText(declaration.getContainingFile(), declaration.getTextRange().getStartOffset(),
                                            definition.getTextRange().getStartOffset(), "");
  }
}
