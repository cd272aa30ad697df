package com.jetbrains.objc.psi.types;

import com.jetbrains.objc.symbols.OCMethodSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * The receiver of a message as the message sees it: the receiver's object type, and whether the
 * class itself (class methods) or an instance (instance methods) receives it.
 */
public class OCObjectTypeContext {
  @NotNull private final OCObjectType myType;
  private final boolean myStatic;

  public OCObjectTypeContext(@NotNull OCObjectType type, boolean isStatic) {
    myType = type;
    myStatic = isStatic;
  }

  /**
   * The receiver as a method of the class sees it: self (isSelf) of the class's type, with no
   * protocol qualifier (qualifyingProtocol) that would narrow it; neither changes which methods it
   * takes, so only the type and isStatic are kept.
   */
  public OCObjectTypeContext(boolean isStatic, boolean isSelf, @NotNull OCObjectType type, @org.jetbrains.annotations.Nullable String qualifyingProtocol) {
    this(type, isStatic);
  }

  @NotNull
  public OCObjectType getType() {
    return myType;
  }

  public boolean isStatic() {
    return myStatic;
  }

  /** True when a method of the symbol's kind (class or instance method) answers a message to this receiver. */
  public boolean fitsStaticness(OCMethodSymbol symbol) {
    // An instance receiver takes only instance methods and a class receiver only class methods;
    // NO_MATTER is never chosen here.
    return (myStatic ? StaticMode.STATIC : StaticMode.INSTANCE).fitsStaticness(symbol);
  }

  /** Which methods a search takes: class methods, instance methods, or both. */
  public enum StaticMode {
    STATIC, INSTANCE, NO_MATTER;

    public boolean fitsStaticness(OCMethodSymbol symbol) {
      // NO_MATTER takes every method. Otherwise the method's isStatic must match: STATIC needs
      // true and INSTANCE needs false.
      return this == NO_MATTER || symbol.isStatic() == (this == STATIC);
    }
  }
}
