// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A page of the settings dialog: its component, whether the user changed it, and storing or
// discarding the change. The descriptor registers project pages as <projectConfigurable instance="..."/>.
package com.intellij.openapi.options;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  String getHelpTopic();

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  void reset();

  void disposeUIResources();

  default Icon getIcon() {
    return null;
  }

  /** A page with pages under it. */
  interface Composite {
    Configurable[] getConfigurables();
  }

  /** A page that scrolls its own content. */
  interface NoScroll {
  }
}
