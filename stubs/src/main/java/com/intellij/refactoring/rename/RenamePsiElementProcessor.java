// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The processors come from the descriptor (<renamePsiElementProcessor implementation/>); none
// for an element that none can process; DEFAULT, the platform's own rename of a named element.
package com.intellij.refactoring.rename;

import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;

import org.w3c.dom.Element;

public abstract class RenamePsiElementProcessor {
  public abstract boolean canProcessElement(PsiElement element);

  public abstract void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener);

  public RenameDialog createRenameDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, Editor editor) {
    return new RenameDialog(project, element, nameSuggestionContext, editor);
  }

  /** Adds the other elements that take the new name with the element to allRenames (none here). */
  public void prepareRenaming(PsiElement element, String newName, java.util.Map<PsiElement, String> allRenames) {
  }

  /** What is renamed for the element the rename starts from; null when nothing. */
  public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
    return element;
  }

  /**
   * The platform's rename of a named element: each reference to it takes the new name, then the
   * element; an element or reference that refuses it stops the rename with an error.
   */
  public static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
    public boolean canProcessElement(PsiElement element) {
      return element instanceof com.intellij.psi.PsiNamedElement;
    }

    public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
      try {
        ((com.intellij.psi.PsiNamedElement)element).setName(newName);
        for (UsageInfo usage : usages) {
          if (usage.getReference() != null) usage.getReference().handleElementRename(newName);
        }
      }
      catch (com.intellij.util.IncorrectOperationException e) {
        com.intellij.openapi.ui.Messages.showErrorDialog(element.getProject(), "Cannot perform refactoring.\n" + e.getMessage(), "Rename");
      }
    }
  };

  public static RenamePsiElementProcessor forElement(PsiElement element) {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.renamePsiElementProcessor")) {
      RenamePsiElementProcessor processor = (RenamePsiElementProcessor)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      if (processor.canProcessElement(element)) return processor;
    }
    return DEFAULT.canProcessElement(element) ? DEFAULT : null;
  }
}
