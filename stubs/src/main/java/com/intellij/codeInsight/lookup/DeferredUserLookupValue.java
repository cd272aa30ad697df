// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.project.Project;

public interface DeferredUserLookupValue<T> extends UserLookupValue {
  boolean handleUserSelection(LookupItem<T> item, Project project);
}
