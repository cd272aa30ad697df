// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Shows an element of a list of targets: its text, and the container (file) it lives in.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class PsiElementListCellRenderer<T extends PsiElement> implements ListCellRenderer {
  public abstract String getElementText(T element);

  protected abstract String getContainerText(T element, String name);

  /** "text (container)", as the list shows the element. */
  public String getText(T element) {
    String text = getElementText(element);
    String container = getContainerText(element, text);
    return container == null ? text : text + " (" + container + ")";
  }

  /** The row of a list of elements: its text as {@link #getText} gives it. */
  @SuppressWarnings("unchecked")
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
    Object text = value instanceof PsiElement ? getText((T)value) : value;
    // Plain text only; the platform's renderer also shows the element's icon.
    return new DefaultListCellRenderer().getListCellRendererComponent(list, text, index, selected, hasFocus);
  }
}
