/*
 * Base of the JavaScript tree elements. It routes visitors and offers child lookups that the
 * element classes use to expose their parts. The lookups scan direct children only, in source
 * order, never deeper descendants. Positional getters such as operands and branches rely on this.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the JavaScript tree elements: a JavaScript visitor is sent to the element's own visit
 * method, any other visitor to visitElement.
 */
public class JSElementImpl extends CompositePsiElement implements JSElement {
  public JSElementImpl(IElementType type) {
    super(type);
  }

  /**
   * A JavaScript visitor goes to the overload below, which each element class overrides with its
   * own visit method; any other visitor sees a plain element.
   */
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) accept((JSElementVisitor)visitor);
    else visitor.visitElement(this);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSElement(this);
  }

  /** The operator token among the children, or null. */
  protected IElementType findOperationSign() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (JSTokenTypes.OPERATIONS.contains(child.getNode().getElementType())) return child.getNode().getElementType();
    }
    return null;
  }

  protected <T> T findChildByClass(Class<T> aClass) {
    // Returns the first direct child of the class in source order, or null when no child matches.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  protected <T> T[] findChildrenByClass(Class<T> aClass) {
    List<T> result = new ArrayList<T>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    // The array is created with the runtime class, so callers receive a real JSExpression[] and
    // the like. No match gives an empty array, never null.
    return result.toArray((T[])Array.newInstance(aClass, result.size()));
  }
}
