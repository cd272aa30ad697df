// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Asks for the new name (an input dialog), refuses one that the names validator of the element's
// language does not take as an identifier (each part of a name of parts between colons, as a
// selector's), and renames the element through its processor in a write action.
package com.intellij.refactoring.rename;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageInfo;

public class RenameDialog {
  private final PsiElement myElement;

  public RenameDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, Editor editor) {
    myElement = element;
  }

  public void show() {
    final String oldName = ((PsiNamedElement)myElement).getName();
    final String newName = Messages.showInputDialog((com.intellij.openapi.project.Project)null, "Rename '" + oldName + "' to:", "Rename", null, oldName, null);
    if (newName == null || newName.equals(oldName)) return;
    com.intellij.lang.refactoring.NamesValidator validator = com.intellij.lang.LanguageNamesValidation.INSTANCE.forLanguage(myElement.getLanguage());
    for (String part : newName.split(":")) {
      if (validator != null && !validator.isIdentifier(part.trim(), myElement.getProject())) {
        Messages.showErrorDialog(myElement.getProject(), "'" + newName + "' is not a valid identifier", "Rename");
        return;
      }
    }
    // the references to the element, found before any changes
    final java.util.List<UsageInfo> usages = new java.util.ArrayList<UsageInfo>();
    for (com.intellij.psi.PsiReference reference : com.intellij.psi.search.searches.ReferencesSearch.search(myElement).findAll()) usages.add(new UsageInfo(reference));
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        RenamePsiElementProcessor.forElement(myElement).renameElement(myElement, newName, usages.toArray(new UsageInfo[usages.size()]), null);
      }
    });
  }
}
