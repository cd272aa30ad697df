/*
 * Builds a single token element of the requested type by parsing a small snippet in the given
 * context and returning the first direct child of that type. Each supported type picks its own
 * snippet; any other type, or a snippet that lacks such a child, ends in an exception.
 */
package com.jetbrains.objc.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;

public class OCTerminalElementFactory {
  private OCTerminalElementFactory() {
  }

  public static PsiElement create(final OCElementType type, final PsiElement context) {
    PsiElement element = null;

    if (OCTokenTypes.UNARY_OPERATIONS.contains(type)) {
      // The type's name goes before one dummy operand here, and between two in the binary and
      // assignment case.
      element = OCElementFactory.expressionFromText(type.getName() + "x", context);
    } else if (OCTokenTypes.BINARY_OPERATIONS.contains(type) || OCTokenTypes.ASSIGNMENT_OPERATIONS.contains(type)) {
      element = OCElementFactory.expressionFromText("x" + type.getName() + "y", context);
    } else if (type == OCTokenTypes.COLON) {
      element = OCElementFactory.expressionFromText("x ? a : b", context);
    } else if (type == OCTokenTypes.COLON2X) {
      // Qualified name: the scope operator sits between the two names, in the reference element.
      element = OCElementFactory.expressionFromText("x::y", context).getFirstChild();
    } else if (type == OCTokenTypes.SEMICOLON) {
      element = OCElementFactory.statementFromText(";", context);
    } else if (type == OCTokenTypes.CONST_KEYWORD) {
      element = OCElementFactory.declarationFromText("const int __i", context).getTypeElement();
    }

    if (element != null) {
      // Only direct children are searched, so each snippet must put the token at the top level of
      // the element it yields.
      for (ASTNode kid : element.getNode().getChildren(null)) {
        if (kid.getElementType() == type) {
          return kid.getPsi();
        }
      }
    }

    throw new UnsupportedOperationException(type.getName() + " is not implemented");
  }
}
