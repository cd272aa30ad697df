// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.impl.dataRules;

import com.intellij.openapi.actionSystem.DataProvider;

public interface GetDataRule {
  Object getData(DataProvider dataProvider);
}
