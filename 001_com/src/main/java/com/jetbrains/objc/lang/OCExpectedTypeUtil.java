/*
 * Works out the type a place in the syntax tree asks of an expression: a shared bool type where
 * the expression is used as a truth value, and the unknown type otherwise. It climbs out of
 * parentheses, steps over a declaration-or-expression node, and then tests only the parent's kind.
 * The truth-value places are an if, while, do or for statement, the first part of a conditional,
 * the operand of "!", and either operand of "&&" or "||".
 */
package com.jetbrains.objc.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCIfStatement;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type an expression's place asks for: a truth value in the condition of an if, while, do or
 * for, of "?:", and as an operand of "!", "&&" or "||"; unknown elsewhere.
 */
public class OCExpectedTypeUtil {
  /**
   * One instance serves every truth-value answer, so each caller gets the same object.
   */
  private static final OCType BOOL = new OCIntType("bool");

  private OCExpectedTypeUtil() {
  }

  @NotNull
  public static OCType getExpectedType(@Nullable OCExpression expression) {
    // A null expression gives unknown rather than an exception.
    if (expression == null) return OCUnknownType.INSTANCE;
    PsiElement place = expression;
    while (place.getParent() instanceof OCParenthesizedExpression) place = place.getParent();
    PsiElement parent = place.getParent();
    // When the place sits in a declaration-or-expression node, that node stands in for it, so a
    // condition parsed this way still reaches its statement.
    if (OCElementUtil.getElementType(parent) == OCElementTypes.DECLARATION_OR_EXPRESSION) {
      place = parent;
      parent = parent.getParent();
    }
    // Only the parent's kind is tested here, not which child of the statement the place is.
    if (parent instanceof OCIfStatement) return BOOL;
    IElementType type = OCElementUtil.getElementType(parent);
    if (type == OCElementTypes.WHILE_STATEMENT || type == OCElementTypes.DO_WHILE_STATEMENT || type == OCElementTypes.FOR_STATEMENT) {
      return BOOL;
    }
    // Only the first child, the condition "c" of "c ? a : b", counts; "a" and "b" fall through to
    // unknown.
    if (type == OCElementTypes.CONDITIONAL_EXPRESSION && parent.getFirstChild() == place) return BOOL;
    if (type == OCElementTypes.UNARY_EXPRESSION || type == OCElementTypes.PREFIX_EXPRESSION) {
      // The operator is the node's first child, so "!x" matches EXCL while "-x" falls through.
      PsiElement sign = parent.getFirstChild();
      if (OCElementUtil.getElementType(sign) == OCTokenTypes.EXCL) return BOOL;
    }
    if (parent instanceof OCBinaryExpression) {
      IElementType sign = ((OCBinaryExpression)parent).getOperationSign();
      if (sign == OCTokenTypes.ANDAND || sign == OCTokenTypes.OROR) return BOOL;
    }
    return OCUnknownType.INSTANCE;
  }
}
