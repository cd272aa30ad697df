package com.jetbrains.cidr.actions.intentions.utils;

import org.jetbrains.annotations.NotNull;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCElementTypes;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;

import org.jetbrains.annotations.Nullable;

public class OCParenthesesUtils {
  private OCParenthesesUtils() {
  }

  /**
   * The expression inside any parentheses and casts around it: "(id)(x)" gives x.
   */
  @Nullable
  public static PsiElement diveIntoParenthesesAndCasts(@Nullable PsiElement element) {
    while (true) {
      if (element instanceof OCParenthesizedExpression) {
        element = ((OCParenthesizedExpression)element).getOperand();
      }
      else if (element instanceof OCCastExpression) {
        element = ((OCCastExpression)element).getOperand();
      }
      else {
        return element;
      }
    }
  }

  @Nullable
  public static OCExpression diveIntoParenthesesAndCasts(@Nullable OCExpression expression) {
    return (OCExpression)diveIntoParenthesesAndCasts((PsiElement)expression);
  }

  /**
   * The expression's precedence as C ranks it: 0 for the tightest binding (names, literals, calls,
   * messages, parentheses), then the unary operators and casts, the binary operators from "*" to
   * "||", "?:", the assignments, and the comma, the loosest.
   */
  public static int getPrecedence(@Nullable OCExpression expression) {
    if (expression instanceof OCBinaryExpression) {
      IElementType sign = ((OCBinaryExpression)expression).getOperationSign();
      for (int i = 0; i < BINARY_PRECEDENCE.length; i++) {
        if (BINARY_PRECEDENCE[i].contains(sign)) return 2 + i;
      }
    }
    int loosest = 2 + BINARY_PRECEDENCE.length;
    IElementType type = OCElementUtil.getElementType(expression);
    if (type == OCElementTypes.CONDITIONAL_EXPRESSION) return loosest;
    if (expression instanceof OCAssignmentExpression) return loosest + 1;
    if (type == OCElementTypes.COMMA_EXPRESSION) return loosest + 2;
    if (type == OCElementTypes.CAST_EXPRESSION || type == OCElementTypes.UNARY_EXPRESSION || type == OCElementTypes.PREFIX_EXPRESSION ||
        type == OCElementTypes.SIZEOF_EXPRESSION) {
      return 1;
    }
    return 0;
  }

  /**
   * The binary operators from the tightest to the loosest.
   */
  private static final TokenSet[] BINARY_PRECEDENCE = {
    TokenSet.create(OCTokenTypes.MUL, OCTokenTypes.DIV, OCTokenTypes.PERC), TokenSet.create(OCTokenTypes.PLUS, OCTokenTypes.MINUS),
    TokenSet.create(OCTokenTypes.LTLT, OCTokenTypes.GTGT), TokenSet.create(OCTokenTypes.LT, OCTokenTypes.GT, OCTokenTypes.LTEQ, OCTokenTypes.GTEQ),
    TokenSet.create(OCTokenTypes.EQEQ, OCTokenTypes.EXCLEQ), TokenSet.create(OCTokenTypes.AND), TokenSet.create(OCTokenTypes.XOR),
    TokenSet.create(OCTokenTypes.OR), TokenSet.create(OCTokenTypes.ANDAND), TokenSet.create(OCTokenTypes.OROR)
  };

  /**
   * For "a op (b op2 c)" with op and op2 of one precedence: the parentheses keep the meaning unless
   * both operators are the same associative one (+, *, &, |, ^, &&, ||).
   */
  public static boolean isParenthesesNeededInRightArgument(@NotNull OCBinaryExpression parent, @Nullable OCExpression argument) {
    if (!(argument instanceof OCBinaryExpression)) return false;
    IElementType sign = parent.getOperationSign();
    return sign != ((OCBinaryExpression)argument).getOperationSign() || !ASSOCIATIVE.contains(sign);
  }

  private static final TokenSet ASSOCIATIVE = TokenSet.create(OCTokenTypes.PLUS, OCTokenTypes.MUL, OCTokenTypes.AND, OCTokenTypes.OR,
                                                              OCTokenTypes.XOR, OCTokenTypes.ANDAND, OCTokenTypes.OROR);

  /**
   * "(expression)", made at the expression.
   */
  @NotNull
  public static OCExpression appendParentheses(@NotNull OCExpression expression) {
    return OCElementFactory.expressionFromText("(" + expression.getText() + ")", expression);
  }

  /** The outermost of the parentheses around the expression: the expression itself without any. */
  @NotNull
  public static OCExpression topmostParenthesized(@NotNull OCExpression expression) {
    OCExpression result = expression;
    while (result.getParent() instanceof OCParenthesizedExpression) result = (OCExpression)result.getParent();
    return result;
  }
}
