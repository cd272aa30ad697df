// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.refactoring.listeners;

public abstract class RefactoringElementAdapter implements RefactoringElementListener, UndoRefactoringElementListener {
}
