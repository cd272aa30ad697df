// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Shows an element of a list of targets: its text, and the container (file) it lives in.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

public abstract class PsiElementListCellRenderer<T extends PsiElement> {
  public abstract String getElementText(T element);

  protected abstract String getContainerText(T element, String name);

  /** "text (container)", as the list shows the element. */
  public String getText(T element) {
    String text = getElementText(element);
    String container = getContainerText(element, text);
    return container == null ? text : text + " (" + container + ")";
  }
}
