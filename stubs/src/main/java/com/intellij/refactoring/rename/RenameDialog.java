// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Asks for the new name (an input dialog), refuses one that the names validator of the element's
// language does not take as an identifier (each part of a name of parts between colons, as a
// selector's), and renames the element, with the elements its processor adds (prepareRenaming),
// each through its processor in a write action.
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
    // the element and those its processor renames with it, each with the references to it found before
    // any changes (a place once; none that an element renamed holds, as that element's own name)
    final java.util.Map<PsiElement, String> allRenames = new java.util.LinkedHashMap<PsiElement, String>();
    allRenames.put(myElement, newName);
    RenamePsiElementProcessor.forElement(myElement).prepareRenaming(myElement, newName, allRenames);
    final java.util.Map<PsiElement, UsageInfo[]> usages = new java.util.HashMap<PsiElement, UsageInfo[]>();
    java.util.List<com.intellij.psi.PsiReference> seen = new java.util.ArrayList<com.intellij.psi.PsiReference>();
    for (PsiElement element : allRenames.keySet()) {
      java.util.List<UsageInfo> found = new java.util.ArrayList<UsageInfo>();
      for (com.intellij.psi.PsiReference reference : com.intellij.psi.search.searches.ReferencesSearch.search(element).findAll()) {
        if (allRenames.containsKey(reference.getElement()) || isSeen(seen, reference)) continue;
        seen.add(reference);
        found.add(new UsageInfo(reference));
      }
      usages.put(element, found.toArray(new UsageInfo[found.size()]));
    }
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        for (java.util.Map.Entry<PsiElement, String> each : allRenames.entrySet()) {
          RenamePsiElementProcessor.forElement(each.getKey()).renameElement(each.getKey(), each.getValue(), usages.get(each.getKey()), null);
        }
      }
    });
  }

  private static boolean isSeen(java.util.List<com.intellij.psi.PsiReference> seen, com.intellij.psi.PsiReference reference) {
    for (com.intellij.psi.PsiReference each : seen) {
      if (each.getElement() == reference.getElement() && each.getRangeInElement().equals(reference.getRangeInElement())) return true;
    }
    return false;
  }
}
