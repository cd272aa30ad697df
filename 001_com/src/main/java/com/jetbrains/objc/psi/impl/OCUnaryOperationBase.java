package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCBlockPointerType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operator with one operand: a unary operation, or an increment or decrement before or after
 * its operand.
 */
public abstract class OCUnaryOperationBase extends OCExpressionBase {
  protected OCUnaryOperationBase(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public OCElementType getOperationSign() {
    // Null when no child token is one of UNARY_OPERATIONS.
    return getChildTokenType(OCTokenTypes.UNARY_OPERATIONS);
  }

  @Nullable
  public OCExpression getOperand() {
    return findChildByClass(OCExpression.class);
  }

  /**
   * An increment or decrement has its operand's type; "*p" the type p points to, "&x" a pointer to
   * x's type; "-x", "+x" and "~x" the promoted operand, "!x" int. Unknown when the operand's type is.
   */
  @NotNull
  @Override
  public OCType getType() {
    OCExpression operand = getOperand();
    OCElementType sign = getOperationSign();
    // Incomplete code such as a lone "-" falls back to the base type.
    if (operand == null) return super.getType();
    if (sign == null) return operand.getType();
    OCType type = promotedType(operand);
    // Checked before any sign, so an unknown operand makes every form unknown.
    if (type.isUnknownOrMagic()) return super.getType();
    // Takes the unpromoted type: "&c" for a char c is a pointer to char, not to int.
    if (sign == OCTokenTypes.AND) return OCPointerType.to(operand.getType());
    if (sign == OCTokenTypes.MUL) {
      // Arrays decay first, so "*a" of "int a[3]" is int; block pointers are not dereferenced.
      type = type.convertArrayToPointer(getContainingFile());
      if (!(type instanceof OCPointerType) || type instanceof OCBlockPointerType) return super.getType();
      OCType refType = ((OCPointerType)type).getRefType();
      // "(*f)(...)" calls what f points to; a pointee that is no function means f's declarator
      // (a function pointer's parentheses) was not understood, so the callee stays unknown.
      PsiElement callee = this;
      while (callee.getParent() instanceof OCParenthesizedExpression) callee = callee.getParent();
      // Parentheses are climbed first, so "((*f))(x)" also counts as a call of what f points to.
      if (callee.getParent() instanceof OCCallExpression && ((OCCallExpression)callee.getParent()).getFunctionReferenceExpression() == callee
          && !(refType.resolve(getContainingFile()) instanceof OCFunctionType)) {
        return super.getType();
      }
      return refType;
    }
    if (sign == OCTokenTypes.PLUS || sign == OCTokenTypes.MINUS) return type.isNumberCompatible() ? type : super.getType();
    if (sign == OCTokenTypes.TILDE) return type.isIntegerCompatible() ? type : super.getType();
    // Pointers are scalar too, so "!p" is int.
    if (sign == OCTokenTypes.EXCL) return type.isScalar() ? OCIntType.INT : super.getType();
    // Any other sign gives the unknown type.
    return super.getType();
  }
}
