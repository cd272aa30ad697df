// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A label built from appended text fragments, each with its own attributes (shown as HTML).
package com.intellij.ui;

import java.awt.Color;

import javax.swing.JLabel;

public class SimpleColoredComponent extends JLabel {
  private final StringBuilder myPlain = new StringBuilder();
  private final StringBuilder myHtml = new StringBuilder();

  public void clear() {
    myPlain.setLength(0);
    myHtml.setLength(0);
    setText(null);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myPlain.append(fragment);
    String escaped = fragment.replace("&", "&amp;").replace("<", "&lt;");
    // Italic is dropped here and only bold and the colour reach the HTML, though the platform
    // draws italic.
    if ((attributes.getStyle() & SimpleTextAttributes.STYLE_BOLD) != 0) escaped = "<b>" + escaped + "</b>";
    Color color = attributes.getFgColor();
    if (color != null) escaped = String.format("<font color=\"#%06x\">%s</font>", color.getRGB() & 0xffffff, escaped);
    myHtml.append(escaped);
    setText("<html>" + myHtml + "</html>");
  }

  public CharSequence getCharSequence(boolean mainOnly) {
    return myPlain.toString();
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
