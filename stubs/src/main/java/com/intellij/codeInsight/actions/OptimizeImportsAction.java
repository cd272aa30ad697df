// Stand-in for the IDE platform's action Code → Optimize Imports: the import optimizer the
// descriptor registers for the file's language removes the imports the file does not use.
package com.intellij.codeInsight.actions;

import com.intellij.lang.ImportOptimizer;
import com.intellij.lang.LanguageImportStatements;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class OptimizeImportsAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(findOptimizer(e.getData(LangDataKeys.PSI_FILE)) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    ImportOptimizer optimizer = findOptimizer(file);
    if (optimizer == null) return;
    // This runs without the write action and command that the platform's action wraps it in.
    optimizer.processFile(file).run();
    // The editor's document takes the change made in the file's tree.
    Document document = PsiDocumentManager.getInstance(file.getProject()).getCachedDocument(file);
    if (document != null) PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(document);
  }

  private static ImportOptimizer findOptimizer(PsiFile file) {
    ImportOptimizer optimizer = file == null ? null : LanguageImportStatements.INSTANCE.forLanguage(file.getLanguage());
    return optimizer != null && optimizer.supports(file) ? optimizer : null;
  }
}
