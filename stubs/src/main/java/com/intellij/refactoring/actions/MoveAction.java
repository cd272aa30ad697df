// Stand-in for the IDE platform's action Refactor → Move: the selected elements go to the first
// registered <refactoring.moveHandler> that can move them, which asks for the target.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.move.MoveHandlerDelegate;

public class MoveAction extends AnAction {
  private static final ExtensionPointName<MoveHandlerDelegate> MOVE_HANDLER = ExtensionPointName.create("com.intellij.refactoring.moveHandler");

  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(findDelegate(getElements(e)) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    PsiElement[] elements = getElements(e);
    MoveHandlerDelegate delegate = findDelegate(elements);
    if (delegate != null) delegate.doMove(e.getData(PlatformDataKeys.PROJECT), elements, null, null);
  }

  private static PsiElement[] getElements(AnActionEvent e) {
    PsiElement[] elements = e.getData(LangDataKeys.PSI_ELEMENT_ARRAY);
    if (elements != null) return elements;
    PsiElement element = e.getData(LangDataKeys.PSI_ELEMENT);
    return element == null ? PsiElement.EMPTY_ARRAY : new PsiElement[]{element};
  }

  private static MoveHandlerDelegate findDelegate(PsiElement[] elements) {
    if (elements.length == 0) return null;
    for (MoveHandlerDelegate each : MOVE_HANDLER.getExtensionList()) {
      // Asks with no target container, unlike the platform, which passes the one from the data
      // context.
      if (each.canMove(elements, null)) return each;
    }
    return null;
  }
}
