// Stand-in for the IDE platform's action Refactor → Extract Method.
package com.intellij.refactoring.actions;

public class ExtractMethodAction extends BaseRefactoringAction {
  public ExtractMethodAction() {
    super("com.intellij.refactoring.extractMethod");
  }
}
