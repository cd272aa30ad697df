package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;



/**
 * One part of a method's selector with its parameter: "with:(int)m" in "- (void)run:(int)n with:(int)m".
 */
public interface OCMethodSelectorPart extends OCElement, PsiNameIdentifierOwner {

  /** The parameter's type, as "(int)" of "count:(int)n"; null for a part without a parameter. */
  @Nullable
  default OCTypeElement getTypeElement() {
    return PsiTreeUtil.findChildOfType(this, OCTypeElement.class);
  }

  /** The parameter's type; id when the part writes none, as C does. */
  @NotNull
  default OCType getType() {
    OCTypeElement typeElement = getTypeElement();
    return typeElement != null ? typeElement.getType() : OCIdType.pointerToID(getProject());
  }

  /** The symbol of the part's parameter in the method's symbol. */
  @Nullable
  default OCDeclaratorSymbol getLocalSymbol() {
    OCMethod method = PsiTreeUtil.getParentOfType(this, OCMethod.class);
    OCMethodSymbol symbol = method != null ? method.getSymbol() : null;
    if (symbol == null) return null;
    int index = 0;
    for (PsiElement sibling = getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      if (sibling instanceof OCMethodSelectorPart) index++;
    }
    return index < symbol.getSelectors().size() ? symbol.getSelectors().get(index).getParameter() : null;
  }

  /** The parameter's name: the identifier after its type. */
  @Nullable
  default PsiElement getNameIdentifier() {
    if (getNode().findChildByType(OCTokenTypes.COLON) == null) return null;
    PsiElement last = getLastChild();
    while (last != null && last.getNode().getElementType() != OCTokenTypes.IDENTIFIER) last = last.getPrevSibling();
    return last;
  }
}
