// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A console whose input line is a document of a language, with the language's PSI file; Enter hands
// the typed line to the execute handler.
package com.intellij.execution.console;

import com.intellij.execution.runners.ConsoleExecuteActionHandler;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

public class LanguageConsoleImpl {
  private final Project myProject;
  private final PsiFile myFile;
  private ConsoleExecuteActionHandler myExecuteHandler;

  public LanguageConsoleImpl(Project project, String title, Language language) {
    myProject = project;
    myFile = PsiFileFactory.getInstance(project).createFileFromText(title, language, "");
  }

  public Project getProject() {
    return myProject;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Document getEditorDocument() {
    return PsiDocumentManager.getInstance(myProject).getDocument(myFile);
  }

  public void setExecuteHandler(ConsoleExecuteActionHandler handler) {
    myExecuteHandler = handler;
  }

  /** Enter in the input line: the handler takes what is typed. */
  public void execute() {
    if (myExecuteHandler != null) myExecuteHandler.runExecuteAction(this);
  }
}
