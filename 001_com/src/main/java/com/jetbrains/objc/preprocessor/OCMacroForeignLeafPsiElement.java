package com.jetbrains.objc.preprocessor;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.ForeignLeafPsiElement;

/**
 * A token of a macro's expansion in the tree, with where it came from: the macro, the argument
 * (index, -1 for the macro's body) and the range within that argument's text.
 */
public class OCMacroForeignLeafPsiElement extends ForeignLeafPsiElement {
  private final String myMacroName;
  private final int myMacroArgumentIndex;
  private final TextRange myRangeInMacroArgument;
  private final int myOffsetInTopSubstitution;

  /**
   * All four values are stored as given, and this constructor does not check that the range lies
   * within the argument. macroArgumentIndex is -1 for tokens of the macro's body.
   */
  public OCMacroForeignLeafPsiElement(OCMacroForeignLeafType type, CharSequence text, String macroName, int macroArgumentIndex,
                                      TextRange rangeInMacroArgument, int offsetInTopSubstitution) {
    super(type, text);
    myMacroName = macroName;
    myMacroArgumentIndex = macroArgumentIndex;
    myRangeInMacroArgument = rangeInMacroArgument;
    myOffsetInTopSubstitution = offsetInTopSubstitution;
  }

  public String getMacroName() {
    return myMacroName;
  }

  public int getMacroArgumentIndex() {
    return myMacroArgumentIndex;
  }

  public TextRange getRangeInMacroArgument() {
    return myRangeInMacroArgument;
  }

  public int getOffsetInTopSubstitution() {
    return myOffsetInTopSubstitution;
  }
}
