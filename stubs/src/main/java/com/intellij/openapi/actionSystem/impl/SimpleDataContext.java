// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A data context of given values, falling back on a parent context.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;

import java.util.Map;

public class SimpleDataContext {
  public static DataContext getSimpleContext(final Map<String, Object> dataId2data, final DataContext parent) {
    return new DataContext() {
      public Object getData(String dataId) {
        if (dataId2data.containsKey(dataId)) return dataId2data.get(dataId);
        return parent == null ? null : parent.getData(dataId);
      }
    };
  }
}
