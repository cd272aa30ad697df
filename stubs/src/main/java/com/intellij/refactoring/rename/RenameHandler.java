// Stand-in for the IDE platform's interface of this name: only the members this project calls.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.refactoring.RefactoringActionHandler;

public interface RenameHandler extends RefactoringActionHandler {
  boolean isAvailableOnDataContext(DataContext dataContext);
}
