/*
 * Models one entry of a strings table: key and value are the first and second string or identifier
 * tokens, unquoted, and the name, symbol and debug text all use the key.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCLocalizedString;
import com.jetbrains.objc.symbols.OCLocalizedStringSymbol;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * One key = value; pair of a .strings table; its key names it and declares its symbol.
 */
public class OCLocalizedStringImpl extends ASTWrapperPsiElement implements OCLocalizedString {
  /**
   * Both quoted strings and bare identifiers count, so an unquoted key or value still takes its
   * position.
   */
  private static final TokenSet PARTS = TokenSet.create(OCTokenTypes.STRING_LITERAL, OCTokenTypes.IDENTIFIER);

  public OCLocalizedStringImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** The text of the key (0) or the value (1), without its quotes. */
  private String part(int index) {
    ASTNode[] parts = getNode().getChildren(PARTS);
    // A missing part, as a value not yet typed, reads as an empty string rather than failing.
    return index < parts.length ? StringUtil.unquoteString(parts[index].getText()) : "";
  }

  @NotNull
  public String getKey() {
    return part(0);
  }

  @NotNull
  public String getValue() {
    return part(1);
  }

  @Override
  public String getName() {
    return getKey();
  }

  public OCLocalizedStringSymbol getSymbol() {
    // Builds a new symbol on each call from the file, the text offset and the key.
    return new OCLocalizedStringSymbol(getProject(), getContainingFile().getVirtualFile(), getTextOffset(), getKey(),
                                       Collections.<String>emptyList());
  }

  public String toString() {
    return "OCLocalizedString(" + getKey() + ")";
  }
}
