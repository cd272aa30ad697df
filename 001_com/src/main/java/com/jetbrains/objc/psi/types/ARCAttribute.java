/*
 * Maps ARC ownership qualifiers between lexer token types, their written spelling and property
 * memory semantics. fromElementType turns a qualifier keyword token into a constant, getKeyword
 * and getTokenName give the spelling back, and getPropertyCompatibleSemantics picks the property
 * semantics, deferring to the type's default when no qualifier was written.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.symbols.OCPropertySymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ownership qualifier of an object pointer under automatic reference counting.
 */
public enum ARCAttribute {
  /**
   * DEFAULT has no keyword, so getKeyword returns null for it and getTokenName falls back to
   * "default".
   */
  DEFAULT(null), STRONG("__strong"), WEAK("__weak"), UNSAFE_UNRETAINED("__unsafe_unretained"), AUTORELEASING("__autoreleasing");

  @Nullable private final String myKeyword;

  ARCAttribute(@Nullable String keyword) {
    myKeyword = keyword;
  }

  @Nullable
  public String getKeyword() {
    return myKeyword;
  }

  @Nullable
  public static ARCAttribute fromElementType(IElementType type) {
    if (type == OCTokenTypes.STRONG_KEYWORD) return STRONG;
    if (type == OCTokenTypes.WEAK_KEYWORD) return WEAK;
    if (type == OCTokenTypes.UNSAFE_UNRETAINED_KEYWORD) return UNSAFE_UNRETAINED;
    if (type == OCTokenTypes.AUTORELEASING_KEYWORD) return AUTORELEASING;
    // Any other token, null included, gives null rather than DEFAULT, so a caller can tell "no
    // qualifier token" from an explicit one.
    return null;
  }

  /** The qualifier as code writes it, as "__strong"; "default" for none. */
  public String getTokenName() {
    return myKeyword != null ? myKeyword : "default";
  }

  /** The memory semantics of a property whose instance variable has this qualifier. */
  public OCPropertySymbol.PropertySemantics getPropertyCompatibleSemantics(@NotNull OCType type, @NotNull PsiElement context) {
    switch (this) {
      case STRONG: return OCPropertySymbol.PropertySemantics.STRONG;
      case WEAK: return OCPropertySymbol.PropertySemantics.WEAK;
      // Both of these qualifiers map to ASSIGN.
      case UNSAFE_UNRETAINED:
      case AUTORELEASING: return OCPropertySymbol.PropertySemantics.ASSIGN;
      // DEFAULT has no fixed answer: it depends on the type and the element where it is used.
      default: return OCPropertySymbol.getDefaultSemanticsForType(type, context);
    }
  }

  public boolean isDefault() {
    return this == DEFAULT;
  }
}
