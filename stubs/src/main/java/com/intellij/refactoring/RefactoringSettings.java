// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The refactorings' remembered choices.
package com.intellij.refactoring;

public class RefactoringSettings {
  private static final RefactoringSettings ourInstance = new RefactoringSettings();

  public boolean MOVE_SEARCH_FOR_REFERENCES_FOR_FILE = true;

  public static RefactoringSettings getInstance() {
    return ourInstance;
  }
}
