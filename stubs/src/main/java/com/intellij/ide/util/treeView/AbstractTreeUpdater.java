// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.util.treeView;

public class AbstractTreeUpdater {
  /**
   * Empty here; the platform's updater schedules node updates for the builder.
   */
  public AbstractTreeUpdater(AbstractTreeBuilder builder) {
  }
}
