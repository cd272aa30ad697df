/*
 * Hands the symbol's definition to the platform's rename handler, which runs the refactoring and
 * its dialog itself, so the fix does not start inside a write action. The data context given to
 * the handler answers only the editor key, with the editor invoke received; on the file-only path
 * that editor is null.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Renames a symbol whose name clashes with another: the rename refactoring of its declaration,
 * with its dialog.
 */
public class OCRenameSymbolIntentionAction extends OCQuickFix {
  private final OCSymbol mySymbol;

  public OCRenameSymbolIntentionAction(@NotNull OCSymbol symbol) {
    mySymbol = symbol;
  }

  @Override
  protected String getTextInternal() {
    return "Rename " + mySymbol.getNameWithKindLowercase();
  }

  @NotNull
  public String getFamilyName() {
    return "Rename";
  }

  @Override
  protected boolean isAvailable() {
    return mySymbol.locateDefinition() != null;
  }

  @Override
  public boolean startInWriteAction() {
    // The handler opens its dialog and makes its own changes, so no write action is held around
    // it.
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, final Editor editor, PsiFile file) {
    PsiElement definition = mySymbol.locateDefinition();
    if (definition == null) return;
    new PsiElementRenameHandler().invoke(project, new PsiElement[]{definition}, new DataContext() {
      public Object getData(String dataId) {
        // Every other key gets null.
        return PlatformDataKeys.EDITOR.getName().equals(dataId) ? editor : null;
      }
    });
  }

  @Override
  protected void invoke(PsiFile file) {
    invoke(file.getProject(), null, file);
  }
}
