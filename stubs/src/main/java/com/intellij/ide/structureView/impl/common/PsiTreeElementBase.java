// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public abstract class PsiTreeElementBase<T extends PsiElement> implements StructureViewTreeElement, ItemPresentation {
  private final T myElement;

  protected PsiTreeElementBase(T element) {
    myElement = element;
  }

  public T getElement() {
    return myElement != null && myElement.isValid() ? myElement : null;
  }

  public ItemPresentation getPresentation() {
    return this;
  }

  public abstract Collection<StructureViewTreeElement> getChildrenBase();

  public abstract String getPresentableText();

  /**
   * Gives the subclass's children alone; the platform's element also adds those of structure view
   * extensions.
   */
  public StructureViewTreeElement[] getChildren() {
    return getChildrenBase().toArray(StructureViewTreeElement.EMPTY_ARRAY);
  }

  public String toString() {
    return getPresentableText();
  }
}
