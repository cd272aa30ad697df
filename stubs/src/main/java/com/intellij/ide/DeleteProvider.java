// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide;

public interface DeleteProvider {
  void deleteElement(com.intellij.openapi.actionSystem.DataContext dataContext);

  boolean canDeleteElement(com.intellij.openapi.actionSystem.DataContext dataContext);
}
