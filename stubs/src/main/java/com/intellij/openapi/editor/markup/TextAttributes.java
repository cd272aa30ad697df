// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes {
  private final Color myForegroundColor;
  private final Color myBackgroundColor;
  private final Color myEffectColor;
  private final Object myEffectType;
  private final int myFontType;

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, Object effectType, int fontType) {
    myForegroundColor = foregroundColor;
    myBackgroundColor = backgroundColor;
    myEffectColor = effectColor;
    myEffectType = effectType;
    myFontType = fontType;
  }

  public Color getForegroundColor() {
    return myForegroundColor;
  }

  public Color getBackgroundColor() {
    return myBackgroundColor;
  }

  public int getFontType() {
    return myFontType;
  }
}
