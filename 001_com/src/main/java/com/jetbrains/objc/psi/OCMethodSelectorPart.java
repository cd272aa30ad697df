package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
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
  /**
   * The part's name with its colon when it takes a parameter: "with:".
   */
  String getSelectorPart();

  /**
   * The part's name; null for a part that is only a colon.
   */
  @Nullable
  PsiElement getSelectorIdentifier();

  /**
   * The parameter's name; null for a part without a parameter.
   */
  @Nullable
  PsiElement getParameter();

  /**
   * The parameter's type in parentheses; null when it has none.
   */
  @Nullable
  OCTypeElement getTypeElement();

  /** The parameter's type; id when the part writes none, as C does. */
  @NotNull
  default OCType getType() {
    OCTypeElement typeElement = getTypeElement();
    // A part with no parenthesized type counts as id, so the result is never null.
    return typeElement != null ? typeElement.getType() : OCIdType.pointerToID(getProject());
  }

  /** The symbol of the part's parameter in the method's symbol. */
  @Nullable
  default OCDeclaratorSymbol getLocalSymbol() {
    // The parameter's symbol is held by the method's symbol, so a part outside a method gives
    // null.
    OCMethod method = PsiTreeUtil.getParentOfType(this, OCMethod.class);
    OCMethodSymbol symbol = method != null ? method.getSymbol() : null;
    if (symbol == null) return null;
    // The part's index is the number of selector-part siblings before it: in "- (void)run:(int)n
    // with:(int)m", "with:" gets 1.
    int index = 0;
    for (PsiElement sibling = getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      if (sibling instanceof OCMethodSelectorPart) index++;
    }
    // A symbol with fewer selectors than the tree has parts gives null instead of going out of
    // bounds.
    return index < symbol.getSelectors().size() ? symbol.getSelectors().get(index).getParameter() : null;
  }

  /** The parameter's name: the identifier after its type. */
  @Nullable
  default PsiElement getNameIdentifier() {
    // The parameter, not the selector name, counts as the element's name, so a part without a
    // parameter has none.
    return getParameter();
  }
}
