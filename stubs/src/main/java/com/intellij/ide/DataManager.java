// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The data context of the focused component: the launcher has no focused component, so it is empty.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();

  public static DataManager getInstance() {
    return ourInstance;
  }

  public DataContext getDataContext() {
    return new DataContext() {
      public Object getData(String dataId) {
        return null;
      }
    };
  }
}
