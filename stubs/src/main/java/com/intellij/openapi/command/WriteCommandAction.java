// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.command;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class WriteCommandAction<T> extends WriteAction<T> {
  protected WriteCommandAction(Project project, PsiFile... files) {
  }

  protected abstract void run(Result<T> result) throws Throwable;

  protected WriteCommandAction(Project project, String commandName, PsiFile... files) {
  }
}
