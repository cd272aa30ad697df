package com.jetbrains.objc.preprocessor;

import com.intellij.lang.TokenWrapper;
import com.intellij.psi.tree.IElementType;

/**
 * A token of a macro's use as the file writes it: the root token is the macro's name, the tokens
 * of its arguments are parameter tokens, macros used inside an expansion have a deeper level. The
 * token keeps its text in the tree; the expansion's own tokens are foreign leaves.
 */
public class MacroToken extends TokenWrapper {
  private final boolean myParamToken;
  private final int myMacroLevel;
  private final boolean myRoot;

  /**
   * isRoot marks the macro's name. isParamToken marks tokens that lie inside one of the call's
   * arguments rather than the parentheses or commas.
   */
  public MacroToken(IElementType delegate, CharSequence value, boolean isParamToken, int macroLevel, boolean isRoot) {
    super(delegate, value);
    myParamToken = isParamToken;
    myMacroLevel = macroLevel;
    myRoot = isRoot;
  }

  public boolean isParamToken() {
    return myParamToken;
  }

  public int getMacroLevel() {
    return myMacroLevel;
  }

  public boolean isRoot() {
    return myRoot;
  }
}
