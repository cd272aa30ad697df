// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.navigation;

public interface NavigationItem extends com.intellij.pom.Navigatable {
  /**
   * These are abstract in the platform, so implementors there must define them.
   */
  default String getName() {
    return null;
  }

  default ItemPresentation getPresentation() {
    return null;
  }

  default void navigate(boolean requestFocus) {
  }

  default boolean canNavigate() {
    return false;
  }

  default boolean canNavigateToSource() {
    return false;
  }
}
