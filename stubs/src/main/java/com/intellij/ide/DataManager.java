// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

/**
 * The data context of the focused component: with no window, it holds nothing.
 */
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
