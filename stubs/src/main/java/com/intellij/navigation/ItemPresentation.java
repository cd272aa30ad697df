// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.navigation;

public interface ItemPresentation {
  String getPresentableText();

  /**
   * Defaults here; the platform's interface leaves both abstract.
   */
  default String getLocationString() {
    return null;
  }

  default javax.swing.Icon getIcon(boolean unused) {
    return null;
  }
}
