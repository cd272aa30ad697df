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

  /**
   * The selector parts with their parameters, in order.
   */
  java.util.List<OCMethodSelectorPart> getParameters();

  /**
   * True for an instance method ("-"), false for a class method ("+").
   */
  boolean isInstanceMethod();

  /**
   * The return type as written, "(double)"; null where none is written.
   */
  @org.jetbrains.annotations.Nullable
  OCTypeElement getTypeElement();
}
