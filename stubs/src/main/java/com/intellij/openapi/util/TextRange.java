// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class TextRange {
  private final int myStartOffset;
  private final int myEndOffset;

  public TextRange(int startOffset, int endOffset) {
    // No check that 0 <= start <= end, which the platform asserts.
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public int getLength() {
    return myEndOffset - myStartOffset;
  }

  public boolean contains(int offset) {
    return myStartOffset <= offset && offset < myEndOffset;
  }

  public TextRange shiftRight(int delta) {
    return new TextRange(myStartOffset + delta, myEndOffset + delta);
  }

  public String substring(String text) {
    return text.substring(myStartOffset, myEndOffset);
  }

  public boolean equals(Object o) {
    return o instanceof TextRange && ((TextRange)o).myStartOffset == myStartOffset && ((TextRange)o).myEndOffset == myEndOffset;
  }

  public int hashCode() {
    return myStartOffset * 31 + myEndOffset;
  }

  public String toString() {
    return "(" + myStartOffset + "," + myEndOffset + ")";
  }

  public boolean isEmpty() {
    return myStartOffset >= myEndOffset;
  }

  public static TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public static TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  /** The range with the end moved by the length, start kept. */
  public TextRange grown(int lengthDelta) {
    return from(getStartOffset(), getLength() + lengthDelta);
  }

  public boolean intersects(int startOffset, int endOffset) {
    return Math.max(getStartOffset(), startOffset) <= Math.min(getEndOffset(), endOffset);
  }

  /** Whether the offset is in the range or at its end. */
  public boolean containsOffset(int offset) {
    return getStartOffset() <= offset && offset <= getEndOffset();
  }

  public boolean intersects(TextRange range) {
    return getStartOffset() <= range.getEndOffset() && range.getStartOffset() <= getEndOffset();
  }

  public boolean contains(TextRange range) {
    return getStartOffset() <= range.getStartOffset() && range.getEndOffset() <= getEndOffset();
  }
  /** Whether they share at least one character. */
  public boolean intersectsStrict(TextRange range) {
    return Math.max(getStartOffset(), range.getStartOffset()) < Math.min(getEndOffset(), range.getEndOffset());
  }
}
