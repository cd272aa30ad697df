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

  /**
   * The method's symbol, or null. OCMethodSelectorPart.getLocalSymbol takes its selector at a
   * part's index, so its selectors must be in the same order as getParameters.
   */
  @org.jetbrains.annotations.Nullable
  com.jetbrains.objc.symbols.OCMethodSymbol getSymbol();

  /**
   * The selector parts, each with its parameter.
   */
  java.util.List<OCMethodSelectorPart> getParameters();

  /**
   * The return type in parentheses; null when it is not written.
   */
  @org.jetbrains.annotations.Nullable
  OCTypeElement getTypeElement();

  /**
   * From the return type's parenthesis to the end of the last selector part.
   */
  com.intellij.openapi.util.TextRange getHeaderRange();

  /**
   * True for a "-" method, false for a class method "+".
   */
  boolean isInstanceMethod();
}
