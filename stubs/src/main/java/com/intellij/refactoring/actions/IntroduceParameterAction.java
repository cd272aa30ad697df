// Stand-in for the IDE platform's action Refactor → Introduce Parameter.
package com.intellij.refactoring.actions;

public class IntroduceParameterAction extends BaseRefactoringAction {
  public IntroduceParameterAction() {
    super("com.intellij.refactoring.introduceParameter");
  }
}
