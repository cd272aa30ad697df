/*
 * Shows and enables this action group only when the current file is JavaScript with no dialect, or
 * HTML; when no file is in the data context, the group is hidden and disabled.
 */
package com.intellij.lang.javascript.library.ui;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.PsiFile;

public class JSLibrariesMenuGroup extends DefaultActionGroup implements DumbAware {

  public void update(AnActionEvent e) {
    PsiFile psiFile = LangDataKeys.PSI_FILE.getData(e.getDataContext());

    boolean available = psiFile != null;
    if (available) {
      Language lang = psiFile.getLanguage();
      if (lang.is(JavascriptLanguage.INSTANCE)) {
        // A JavaScript file with a dialect (getDialect returns non-null) hides the group. Any
        // language other than JavaScript or HTML also hides it.
        available = JSUtils.getDialect(psiFile) == null;
      }
      else available = lang.is(HTMLLanguage.INSTANCE);
    }

    final Presentation presentation = e.getPresentation();
    presentation.setVisible(available);
    presentation.setEnabled(available);
  }
}
