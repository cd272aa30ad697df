// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

import java.awt.Component;

public interface SplitterProportionsData {
  void saveSplitterProportions(Component root);

  void restoreSplitterProportions(Component root);

  void externalizeToDimensionService(String key);

  void externalizeFromDimensionService(String key);
}
