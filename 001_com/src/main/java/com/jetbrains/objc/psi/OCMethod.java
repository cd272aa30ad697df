package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCSymbol;

/**
 * An Objective-C method declaration or definition.
 */
public interface OCMethod extends OCCallable, OCSymbolDeclarator<OCSymbol> {
  /**
   * The whole selector, e.g. "initWithX:y:".
   */
  String getSelector();

  /**
   * The method's name: its selector.
   */
  String getName();

  /**
   * The class, category or protocol the method is declared in.
   */
  OCClassDeclaration getContainingClass();

  @org.jetbrains.annotations.Nullable
  com.jetbrains.objc.symbols.OCMethodSymbol getSymbol();

  /** The return type, as "(int)" of "- (int)length"; null when the method writes none. */
  @org.jetbrains.annotations.Nullable
  default OCTypeElement getTypeElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCTypeElement.class);
  }

  /** The selector parts that take a parameter, in their order. */
  @org.jetbrains.annotations.NotNull
  default java.util.List<OCMethodSelectorPart> getParameters() {
    java.util.List<OCMethodSelectorPart> result = new java.util.ArrayList<OCMethodSelectorPart>();
    for (OCMethodSelectorPart part : com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(this, OCMethodSelectorPart.class)) {
      if (part.getTypeElement() != null || part.getNameIdentifier() != null) result.add(part);
    }
    return result;
  }

  /** A method of the objects of the class ("-"), not of the class itself ("+"). */
  default boolean isInstanceMethod() {
    return !getText().trim().startsWith("+");
  }
}
