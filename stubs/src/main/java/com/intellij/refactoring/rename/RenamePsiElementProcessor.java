// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The processors come from the descriptor (<renamePsiElementProcessor implementation/>); none
// for an element that none can process.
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

  /** What is renamed for the element the rename starts from; null when nothing. */
  public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
    return element;
  }

  public static RenamePsiElementProcessor forElement(PsiElement element) {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.renamePsiElementProcessor")) {
      RenamePsiElementProcessor processor = (RenamePsiElementProcessor)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      if (processor.canProcessElement(element)) return processor;
    }
    return null;
  }
}
