// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An indent relative to the parent block: none, normal (the indent size) or continuation.
package com.intellij.formatting;

public class Indent {
  public enum Type { NONE, NORMAL, CONTINUATION, SPACES }

  private static final Indent NONE = new Indent(Type.NONE, 0);
  private static final Indent NORMAL = new Indent(Type.NORMAL, 0);
  private final Type myType;
  private final int mySpaces;

  private Indent(Type type, int spaces) {
    myType = type;
    mySpaces = spaces;
  }

  public static Indent getNoneIndent() {
    return NONE;
  }

  public static Indent getNormalIndent() {
    return NORMAL;
  }

  public Type getType() {
    return myType;
  }

  public int getSpaces() {
    return mySpaces;
  }

  private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, 0);
  private static final Indent ABSOLUTE_NONE = new Indent(Type.NONE, -1);

  public static Indent getAbsoluteNoneIndent() {
    return ABSOLUTE_NONE;
  }

  /** Starts the line at column zero, whatever the enclosing blocks' indents. */
  public boolean isAbsolute() {
    return this == ABSOLUTE_NONE;
  }

  /**
   * The flag is dropped here, unlike the platform.
   */
  public static Indent getNormalIndent(boolean relativeToDirectParent) {
    return NORMAL;
  }

  public static Indent getContinuationIndent() {
    return CONTINUATION;
  }

  public static Indent getSpaceIndent(int spaces) {
    return new Indent(Type.SPACES, spaces);
  }

  /**
   * Both flags are dropped here, unlike the platform.
   */
  public static Indent getIndent(Type type, int spaces, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    return new Indent(type, spaces);
  }
}
