// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The rename of a named element: the one at the caret, what the reference there names, or the one
// enclosing it (not one around the name at the caret), renamed through the dialog of the processor
// registered for it.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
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
   * The element at the caret or around it that a rename processor takes, as the processor
   * substitutes it (a use of a name for what it names), else the named element nearest it; with
   * the caret on a declaration's own name or on a reference, none around that name: the
   * declaration, or what the reference names.
   */
  public static PsiElement getElement(DataContext dataContext) {
    PsiElement leaf = LangDataKeys.PSI_ELEMENT.getData(dataContext);
    PsiFile file = LangDataKeys.PSI_FILE.getData(dataContext);
    Editor editor = PlatformDataKeys.EDITOR.getData(dataContext);
    PsiReference reference = file == null || editor == null ? null : file.findReferenceAt(editor.getCaretModel().getOffset());
    for (PsiElement each = leaf; each != null && !(each instanceof PsiFile); each = each.getParent()) {
      RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(each);
      if (processor != null && processor != RenamePsiElementProcessor.DEFAULT) return processor.substituteElementToRename(each, editor);
      if (each instanceof PsiNameIdentifierOwner && ((PsiNameIdentifierOwner)each).getNameIdentifier() == leaf ||
          reference != null && each == reference.getElement()) break;
    }
    // else what the reference at the caret names in the project (as its processor substitutes it), or the named element nearest the caret, for the platform's own rename
    PsiElement target = reference == null ? null : reference.resolve();
    RenamePsiElementProcessor processor = target == null ? null : RenamePsiElementProcessor.forElement(target);
    if (processor != null && processor != RenamePsiElementProcessor.DEFAULT) return processor.substituteElementToRename(target, editor);
    if (RenamePsiElementProcessor.DEFAULT.canProcessElement(target) && target.getManager().isInProject(target)) return target;
    for (PsiElement each = leaf; each != null && !(each instanceof PsiFile); each = each.getParent()) {
      if (RenamePsiElementProcessor.DEFAULT.canProcessElement(each)) return each;
    }
    return null;
  }
}
