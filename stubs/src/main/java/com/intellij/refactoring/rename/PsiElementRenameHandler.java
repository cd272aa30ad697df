// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The rename of a named element: the one whose name is at the caret or what the reference there
// names (never one around the caret), renamed through the dialog of the processor registered for it.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

public class PsiElementRenameHandler implements RenameHandler {
  public boolean isAvailableOnDataContext(DataContext dataContext) {
    return getElement(dataContext) != null;
  }

  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = getElement(dataContext);
    if (element != null) invoke(project, new PsiElement[]{element}, dataContext);
  }

  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
    if (elements.length != 1) return;
    Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);
    RenamePsiElementProcessor.forElement(elements[0]).createRenameDialog(project, elements[0], null, editor).show();
  }

  /**
   * The element of the data context (the platform's choice at the caret: the declaration whose name
   * is there, or what the reference there names), as the rename processor registered for it
   * substitutes it; for the platform's own rename what a reference names only in the project.
   */
  public static PsiElement getElement(DataContext dataContext) {
    PsiElement target = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    PsiFile file = LangDataKeys.PSI_FILE.getData(dataContext);
    Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);
    RenamePsiElementProcessor processor = target == null ? null : RenamePsiElementProcessor.forElement(target);
    if (processor != null && processor != RenamePsiElementProcessor.DEFAULT) return processor.substituteElementToRename(target, editor);
    PsiReference reference = file == null || editor == null ? null : file.findReferenceAt(editor.getCaretModel().getOffset());
    boolean referenced = reference != null && reference.resolve() == target;
    return processor != null && (!referenced || target.getManager().isInProject(target)) ? target : null;
  }
}
