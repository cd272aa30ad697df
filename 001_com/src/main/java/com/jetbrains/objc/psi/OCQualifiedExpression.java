package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A member access: a qualifier, '.' or '->', and the member's name. */
public interface OCQualifiedExpression extends OCExpression {
  /** Whether a lookup takes the class (static) or instance members that fit the qualifier, all of them, or only the class members. */
  enum StaticMode { FILTER, DONT_FILTER, FORCE_STATIC }

  /**
   * The expression before the '.' or '->'; null when none is written.
   */
  @Nullable OCExpression getQualifier();

  /** The member's name after the '.' or '->'. */
  @Nullable String getName();

  /** The '.' or '->' token. */
  @NotNull com.intellij.lang.ASTNode getQualifyingToken();

  /** OCTokenTypes.DOT or OCTokenTypes.DEREF. */
  com.intellij.psi.tree.IElementType getQualifyingTokenKind();

  @Nullable com.jetbrains.objc.symbols.OCSymbol resolveToSymbol();

  /**
   * Like resolveToSymbol(), but mode chooses whether class members, instance members or both may
   * match.
   */
  @Nullable com.jetbrains.objc.symbols.OCSymbol resolveToSymbol(StaticMode mode);

  /** Passes the members of the name that the qualifier's type has to the processor; qualifierType gets the type searched. */
  boolean processTargets(@Nullable String name, @NotNull com.intellij.util.Processor<com.jetbrains.objc.symbols.OCSymbol> processor, StaticMode mode,
                         boolean allowUnresolved, boolean allowImagined, boolean includeSynthesized, @Nullable com.intellij.openapi.util.Ref<com.jetbrains.objc.psi.types.OCType> qualifierType);

  /**
   * Renames the member accessed.
   */
  void setName(String newName);

  /**
   * Renames the member accessed, where the name is a function's (a C++ member call).
   */
  void setName_2(String newName);
}
