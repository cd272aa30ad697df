/*
 * Routes explicit code completion in a debugger console to the debug process that owns that
 * console. The console document stores the owning process's hash code under
 * OCDebugProcess.DEBUG_PROCESS_KEY, and each of the project's OCDebugProcess instances with a
 * matching hashCode fills the result.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.Collection;

public class DebugConsoleCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    // An invocation count of zero means the popup opened automatically, so the debugger is queried
    // only when completion was invoked explicitly.
    if (parameters.getInvocationCount() != 0) {
      PsiFile consoleFile = parameters.getOriginalFile();
      Document document = PsiDocumentManager.getInstance(consoleFile.getProject()).getDocument(consoleFile);
      if (document != null) {
        Object userData = document.getUserData(OCDebugProcess.DEBUG_PROCESS_KEY);
        if (userData instanceof Integer) {
          Collection<? extends XDebugProcess> debugProcesses = XDebuggerManager.getInstance(consoleFile.getProject()).getDebugProcesses(OCDebugProcess.class);
          for (XDebugProcess process : debugProcesses) {
            // Hash codes are not unique, so every process with an equal hash code is asked to
            // complete.
            if (process.hashCode() == ((Integer)userData).intValue() && process instanceof OCDebugProcess) {
              ((OCDebugProcess)process).handleConsoleCompletion(parameters, result);
            }
          }
        }
      }
    }
    // Runs whether or not a debug process answered, so other contributors still add their
    // variants.
    super.fillCompletionVariants(parameters, result);
  }
}
