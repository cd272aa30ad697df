// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Appends a text to a component with the parts that match the typed prefix in bold.
package com.intellij.ide.ui.search;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;

public class SearchUtil {
  public static void appendFragments(String prefix, String text, int style, Color foreground, Color background, SimpleColoredComponent component) {
    if (text == null) return;
    int start = prefix == null || prefix.isEmpty() ? -1 : text.toLowerCase().indexOf(prefix.toLowerCase());
    if (start == -1) {
      component.append(text, new SimpleTextAttributes(style, foreground));
      return;
    }
    int end = start + prefix.length();
    component.append(text.substring(0, start), new SimpleTextAttributes(style, foreground));
    component.append(text.substring(start, end), new SimpleTextAttributes(style | SimpleTextAttributes.STYLE_BOLD, foreground));
    component.append(text.substring(end), new SimpleTextAttributes(style, foreground));
  }
}
