// Stand-in for the IDE platform's interface of this name: only the members this project calls.
package com.intellij.ide.hierarchy;

import javax.swing.JComponent;

public interface HierarchyBrowser {
  /** What the hierarchy tool window shows. */
  JComponent getComponent();
}
