// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui;

import java.awt.Component;
import javax.swing.JScrollPane;

public class ScrollPaneFactory {
  public static JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }
}
