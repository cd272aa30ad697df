package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCTokenTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration: a type and its declarators, e.g. "int _count, _x;".
 */
public interface OCDeclaration extends OCElement {
  /**
   * One per declared name, as "_count" and "_x" of "int _count, _x;".
   */
  @NotNull
  List<OCDeclarator> getDeclarators();

  /** The type part of the declaration, before its declarators. */
  @Nullable
  default OCTypeElement getTypeElement() {
    // The first type element among the direct children; null when there is none.
    return PsiTreeUtil.getChildOfType(this, OCTypeElement.class);
  }

  /** A typedef: its declarators name types. */
  default boolean isTypedef() {
    return hasKeyword(OCTokenTypes.TYPEDEF_KEYWORD);
  }

  default boolean isStatic() {
    return hasKeyword(OCTokenTypes.STATIC_KEYWORD);
  }

  /** Whether the keyword stands among the declaration's specifiers, before its declarators. */
  default boolean hasKeyword(@NotNull IElementType keyword) {
    // The walk stops at the first declarator, so a keyword inside an initializer or a parameter
    // list never counts.
    for (PsiElement child = getFirstChild(); child != null && !(child instanceof OCDeclarator); child = child.getNextSibling()) {
      if (child.getNode().getElementType() == keyword) return true;
      // A specifier held inside the type element, as "static" of "static int", is found among that
      // element's direct children.
      if (child instanceof OCTypeElement && child.getNode().findChildByType(keyword) != null) return true;
    }
    return false;
  }
}
