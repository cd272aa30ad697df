// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Removes the selected rows of a list table.
package com.intellij.codeInspection.ui;

/**
 * Does nothing with the table, unlike the platform's action, which removes rows.
 */
public class RemoveAction {
  private final ListTable myTable;

  public RemoveAction(ListTable table) {
    myTable = table;
  }
}
