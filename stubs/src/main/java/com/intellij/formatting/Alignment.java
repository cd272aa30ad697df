// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Blocks that share an alignment start in the same column when each begins its line's content.
package com.intellij.formatting;

public class Alignment {
  /**
   * The flag is dropped, and FormatterImpl here never aligns blocks, unlike the platform.
   */
  private Alignment(boolean allowBackwardShift) {
  }

  public static Alignment createAlignment() {
    return new Alignment(false);
  }

  public static Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment(allowBackwardShift);
  }
}
