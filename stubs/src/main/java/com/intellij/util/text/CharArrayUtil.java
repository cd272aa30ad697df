// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.text;

public class CharArrayUtil {
  /** The first offset from offset on whose char is not one of chars (the length at the end). */
  public static int shiftForward(CharSequence text, int offset, String chars) {
    while (offset < text.length() && chars.indexOf(text.charAt(offset)) >= 0) offset++;
    return offset;
  }

  /** The last offset from offset back whose char is not one of chars (-1 at the start). */
  public static int shiftBackward(CharSequence text, int offset, String chars) {
    if (offset >= text.length()) offset = text.length() - 1;
    while (offset >= 0 && chars.indexOf(text.charAt(offset)) >= 0) offset--;
    return offset;
  }
}
