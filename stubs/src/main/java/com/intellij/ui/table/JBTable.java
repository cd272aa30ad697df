// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.table;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTable;

public class JBTable extends JTable implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText();

  public JBTable() {
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public void setShowColumns(boolean show) {
    if (!show) setTableHeader(null);
    else if (getTableHeader() == null) setTableHeader(createDefaultTableHeader());
  }

  public void setStriped(boolean striped) {
    setShowHorizontalLines(!striped);
  }
}
