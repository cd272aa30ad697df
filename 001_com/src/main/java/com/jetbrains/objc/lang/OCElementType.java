package com.jetbrains.objc.lang;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Token and node type of the Objective-C/C/C++ language. getName is the plain name (a keyword's or
 * punctuator's spelling, by which OCTokenTypes.TokenHelper finds it); the debug text may carry a
 * prefix that groups related types.
 */
public class OCElementType extends IElementType {
  private final String myName;

  public OCElementType(@NotNull String debugName) {
    // With no prefix, the debug text and getName are the same.
    this("", debugName);
  }

  public OCElementType(@NotNull String prefix, @NotNull String debugName) {
    // The prefix goes into the debug text only. Prefix "P" with name "for" gives debug text "Pfor"
    // and getName "for".
    super(prefix + debugName, OCLanguage.getInstance());
    myName = debugName;
  }

  @NotNull
  public String getName() {
    return myName;
  }
}
