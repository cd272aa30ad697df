// Stand-in for the IDE platform's action Refactor → Change Signature: it hands the editor to the
// handler registered for the file's language (<changeSignatureHandler language=".."
// implementationClass=".."/>).
package com.intellij.refactoring.actions;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

public class ChangeSignatureAction extends AnAction {
  private static final LanguageExtension<ChangeSignatureHandler> HANDLERS =
    new LanguageExtension<ChangeSignatureHandler>("com.intellij.changeSignatureHandler");

  public void update(AnActionEvent e) {
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    // Needs an editor here; the platform's action also works on elements selected outside an
    // editor.
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.EDITOR) != null && file != null && HANDLERS.forLanguage(file.getLanguage()) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    HANDLERS.forLanguage(file.getLanguage()).invoke(e.getData(PlatformDataKeys.PROJECT), e.getData(PlatformDataKeys.EDITOR), file, e.getDataContext());
  }
}
