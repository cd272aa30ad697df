// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JList;

public class JBList extends JList implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText();

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public JBList() {
  }

  public JBList(javax.swing.ListModel dataModel) {
    super(dataModel);
  }
}
