package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Changes the type of a symbol's declaration: the type element written before its name (for a
 * function its return type) takes the new type's name.
 */
public class OCChangeTypeIntentionAction extends OCQuickFix {
  private final OCSymbol mySymbol;
  private final OCType myType;

  public OCChangeTypeIntentionAction(@NotNull OCSymbol symbol, @NotNull OCType type) {
    mySymbol = symbol;
    myType = type;
  }

  @Override
  protected String getTextInternal() {
    return "Change type of '" + mySymbol.getName() + "' to '" + myType.getName() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Change type";
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement declaration = mySymbol.locateDefinition();
    OCTypeElement typeElement = declaration == null ? null : PsiTreeUtil.getChildOfType(declaration, OCTypeElement.class);
    if (typeElement == null && declaration != null) typeElement = PsiTreeUtil.getChildOfType(declaration.getParent(), OCTypeElement.class);
    if (typeElement == null) return;
    OCChangeUtil.replaceHandlingMacros(typeElement, OCElementFactory.typeElementFromText(myType.getName(), typeElement));
  }
}
