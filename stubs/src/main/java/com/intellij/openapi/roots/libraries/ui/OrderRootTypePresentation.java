// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots.libraries.ui;

import javax.swing.Icon;

public class OrderRootTypePresentation {
  private final String myNodeText;
  private final Icon myIcon;

  public OrderRootTypePresentation(String nodeText, Icon icon) {
    myNodeText = nodeText;
    myIcon = icon;
  }
}
