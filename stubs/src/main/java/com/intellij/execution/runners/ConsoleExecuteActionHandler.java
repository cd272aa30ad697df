// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Runs the line typed into a console: it leaves the input line and goes to the process.
package com.intellij.execution.runners;

import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;

import java.io.IOException;
import java.io.OutputStream;

public class ConsoleExecuteActionHandler {
  private final ProcessHandler myProcessHandler;

  public ConsoleExecuteActionHandler(ProcessHandler processHandler, boolean preserveMarkup) {
    myProcessHandler = processHandler;
  }

  public void runExecuteAction(LanguageConsoleImpl console) {
    Document document = console.getEditorDocument();
    String text = document.getText();
    // The platform also echoes the line and keeps history; this does neither.
    document.setText("");
    PsiDocumentManager.getInstance(console.getProject()).commitDocument(document);
    processLine(text);
  }

  /** Writes the line to the process's input. */
  protected void processLine(String line) {
    OutputStream input = myProcessHandler.getProcessInput();
    try {
      input.write((line + "\n").getBytes());
      input.flush();
    }
    catch (IOException ignored) {
    }
  }
}
