/*
 * Declares how a brace block's declarations are read, added from a property name and value text
 * with an optional anchor, and removed.
 */
package com.intellij.psi.css;

import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration block in braces.
 */
public interface CssBlock extends CssElement {
  CssDeclaration[] getDeclarations();

  /**
   * The anchor may be null; a change the tree cannot take is reported as
   * IncorrectOperationException.
   */
  CssDeclaration addDeclaration(@NotNull String name, @NotNull String value, @Nullable CssDeclaration anchor) throws IncorrectOperationException;

  void removeDeclaration(@NotNull CssDeclaration declaration) throws IncorrectOperationException;
}
