// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  default boolean canNavigate() {
    return true;
  }

  default boolean canNavigateToSource() {
    return true;
  }
}
