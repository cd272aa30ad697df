package com.jetbrains.objc.symbols;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCTokenTypes;

import org.jetbrains.annotations.Nullable;

/**
 * Access of an instance variable (@public, @protected, @private, @package) or a C++ member; NULL
 * marks a friend declaration, which has none.
 */
public enum OCFieldVisibility {
  PUBLIC, PROTECTED, PRIVATE, PACKAGE, NULL;

  /**
   * Instance variables are protected unless stated otherwise; struct members are public.
   */
  @Nullable
  public static OCFieldVisibility getDefaultScope(OCSymbolKind kind) {
    if (kind == OCSymbolKind.INSTANCE_VARIABLE) return PROTECTED;
    if (kind == OCSymbolKind.STRUCT_FIELD) return PUBLIC;
    return null;
  }

  @Nullable
  public static OCFieldVisibility getVisibilityFromElementType(IElementType type) {
    if (type == OCTokenTypes.PUBLIC_KEYWORD || type == OCTokenTypes.PUBLIC_CPP_KEYWORD) return PUBLIC;
    if (type == OCTokenTypes.PROTECTED_KEYWORD || type == OCTokenTypes.PROTECTED_CPP_KEYWORD) return PROTECTED;
    if (type == OCTokenTypes.PRIVATE_KEYWORD || type == OCTokenTypes.PRIVATE_CPP_KEYWORD) return PRIVATE;
    if (type == OCTokenTypes.PACKAGE_KEYWORD) return PACKAGE;
    return null;
  }
}
