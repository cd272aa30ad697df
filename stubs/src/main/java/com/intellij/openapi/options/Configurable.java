// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.options;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  String getHelpTopic();

  default javax.swing.Icon getIcon() {
    return null;
  }

  /** A page with pages under it. */
  interface Composite {
    Configurable[] getConfigurables();
  }

  /** A page that is shown without a scroll pane around it. */
  interface NoScroll {
  }
}
