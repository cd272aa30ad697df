// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Names an element by its name (else its first line) and its container by the file's name.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

public class DefaultPsiElementCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  public String getElementText(PsiElement element) {
    if (element instanceof PsiNamedElement && ((PsiNamedElement)element).getName() != null) return ((PsiNamedElement)element).getName();
    String text = element.getText().trim();
    int line = text.indexOf('\n');
    return line < 0 ? text : text.substring(0, line).trim();
  }

  protected String getContainerText(PsiElement element, String name) {
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getName();
  }
}
