/*
 * A foreign leaf element type that tags a token made by macro expansion with the macro name, the
 * index of the argument it came from, its range inside that argument, and its offset within the
 * outermost substitution. plungeIntoSubstitution can shift the offset after construction, and
 * createLeafNode passes all of this data to each leaf node it builds. equals compares all four
 * fields, while hashCode leaves out the offset.
 */
package com.jetbrains.objc.preprocessor;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ForeignLeafType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class OCMacroForeignLeafType extends ForeignLeafType {

  private String myMacroName;
  private int myMacroArgumentIndex;

  /**
   * Changed only by plungeIntoSubstitution, and read by equals, so shifting it changes which types
   * compare equal.
   */
  private int myOffsetInTopSubstitution;

  private TextRange myRangeInMacroArgument;

  public OCMacroForeignLeafType(IElementType delegate, CharSequence text, String macroName,
                                int macroArgumentIndex,
                                TextRange rangeInMacroArgument, int offsetInSubstitution) {
    super(delegate, text);
    myMacroName = macroName;
    myMacroArgumentIndex = macroArgumentIndex;
    myRangeInMacroArgument = rangeInMacroArgument;
    myOffsetInTopSubstitution = offsetInSubstitution;
  }

  public String getMacroName() {
    return myMacroName;
  }

  /**
   * Adds to the offset rather than replacing it: an offset of 5 shifted by 10 becomes 15.
   */
  public void plungeIntoSubstitution(int offsetInSubstitution) {
    myOffsetInTopSubstitution += offsetInSubstitution;
  }

  public int getOffsetInTopSubstitution() {
    return myOffsetInTopSubstitution;
  }

  public TextRange getRangeInMacroArgument() {
    return myRangeInMacroArgument;
  }

  public int getMacroArgumentIndex() {
    return myMacroArgumentIndex;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OCMacroForeignLeafType type = (OCMacroForeignLeafType)o;

    if (myMacroArgumentIndex != type.myMacroArgumentIndex) return false;
    if (myOffsetInTopSubstitution != type.myOffsetInTopSubstitution) return false;
    // Null-safe comparison: two null names count as equal.
    if (myMacroName != null ? !myMacroName.equals(type.myMacroName) : type.myMacroName != null) return false;
    if (myRangeInMacroArgument != null ? !myRangeInMacroArgument.equals(type.myRangeInMacroArgument) : type.myRangeInMacroArgument != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myMacroName != null ? myMacroName.hashCode() : 0;
    // The offset is not hashed, so types that differ only in offset share a hash, which equals
    // allows.
    result = 31 * result + myMacroArgumentIndex;
    result = 31 * result + (myRangeInMacroArgument != null ? myRangeInMacroArgument.hashCode() : 0);
    return result;
  }

  @Override
  @NotNull
  public ASTNode createLeafNode(CharSequence leafText) {
    // Builds the node from getValue() of the superclass rather than from leafText.
    return new OCMacroForeignLeafPsiElement(this, getValue(), myMacroName, myMacroArgumentIndex, myRangeInMacroArgument, myOffsetInTopSubstitution);
  }
}
