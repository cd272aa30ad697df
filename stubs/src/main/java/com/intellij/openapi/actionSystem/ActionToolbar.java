// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();
}
