// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes {
  private final Color myForegroundColor;

  /**
   * Only the foreground is kept, unlike the platform.
   */
  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, Object effectType, int fontType) {
    myForegroundColor = foregroundColor;
  }

  public Color getForegroundColor() {
    return myForegroundColor;
  }
}
