package com.jetbrains.objc.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCReference;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference of a name written in an element (the class of "@class A;", the property and the
 * instance variable of "@synthesize p = _p;", a macro call's name) to the declaration of the symbol
 * it stands for; Rename writes the new name over the identifier.
 */
public abstract class OCNameReference implements OCReference<OCSymbol> {
  private final PsiElement myElement;
  private final PsiElement myName;

  public OCNameReference(@NotNull PsiElement element, @NotNull PsiElement name) {
    myElement = element;
    myName = name;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public TextRange getRangeInElement() {
    return myName.getTextRange().shiftRight(-myElement.getTextRange().getStartOffset());
  }

  @Nullable
  public PsiElement resolve() {
    OCSymbol symbol = resolveToSymbol();
    return symbol == null ? null : symbol.locateDefinition();
  }

  public String getCanonicalText() {
    return myName.getText();
  }

  public boolean isReferenceTo(PsiElement element) {
    PsiElement target = resolve();
    return target != null && target.equals(element);
  }

  public boolean isSoft() {
    return false;
  }

  public PsiElement handleElementRename(String newElementName) {
    OCElementUtil.replaceWithIdentifier(myName, newElementName, myElement);
    return myElement;
  }
}
