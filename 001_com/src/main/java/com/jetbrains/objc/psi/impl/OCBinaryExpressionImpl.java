/*
 * Models a binary expression. Its operands are the first and second child expressions, and its
 * operator is the first child token found in the combined operator set. getType derives the result
 * from that operator and the operands' promoted types. It falls back to the base class's type
 * whenever the operator or an operand is missing, or when no rule fits.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCBlockPointerType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A binary operation.
 */
public class OCBinaryExpressionImpl extends OCExpressionBase implements OCBinaryExpression {
  public OCBinaryExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitBinaryExpression(this);
  }

  @Nullable
  public OCExpression getLeft() {
    List<OCExpression> expressions = getChildExpressions();
    return expressions.size() > 0 ? expressions.get(0) : null;
  }

  @Nullable
  public OCExpression getRight() {
    List<OCExpression> expressions = getChildExpressions();
    return expressions.size() > 1 ? expressions.get(1) : null;
  }

  @Nullable
  public OCElementType getOperationSign() {
    return getChildTokenType(OPERATIONS);
  }

  /**
   * The union of the binary, arithmetic, logic and bit operator sets that getOperationSign
   * searches for.
   */
  private static final TokenSet OPERATIONS = TokenSet.orSet(OCTokenTypes.BINARY_OPERATIONS, OCTokenTypes.ARITHMETIC_OPERATIONS,
                                                            OCTokenTypes.LOGIC_OPERATIONS, OCTokenTypes.BITLOGIC_OPERATIONS);

  /**
   * A comparison or a logical operation gives int; arithmetic and bit operations the usual
   * arithmetic conversion of their operands; a shift its promoted left operand; a pointer plus or
   * minus an integer the pointer, the difference of two pointers a long (ptrdiff_t); a comma its
   * right operand. Unknown when an operand's type is.
   */
  @NotNull
  @Override
  public OCType getType() {
    OCElementType sign = getOperationSign();
    OCExpression left = getLeft();
    OCExpression right = getRight();
    // An incomplete expression, such as "a +" while it is being typed, leaves the type to the base
    // class.
    if (sign == null || left == null || right == null) return super.getType();
    // A comma takes the right operand's unpromoted type, so the rules below never see it.
    if (sign == OCTokenTypes.COMMA) return right.getType();
    OCType l = promotedType(left);
    OCType r = promotedType(right);
    // Every check after this point relies on both promoted types being known.
    if (l.isUnknownOrMagic() || r.isUnknownOrMagic()) return super.getType();
    if (OCTokenTypes.COMPARISON_OPERATIONS.contains(sign) || OCTokenTypes.LOGIC_OPERATIONS.contains(sign)) {
      return l.isScalar() && r.isScalar() ? OCIntType.INT : super.getType();
    }
    if (sign == OCTokenTypes.LTLT || sign == OCTokenTypes.GTGT) {
      // A shift keeps the promoted left type without const; the right operand only has to be
      // integer-compatible.
      return l.isIntegerCompatible() && r.isIntegerCompatible() ? l.cloneWithoutConstModifier() : super.getType();
    }
    if (sign == OCTokenTypes.PLUS || sign == OCTokenTypes.MINUS) {
      PsiFile file = getContainingFile();
      // Arrays are converted to pointers here so that adding an integer to an array gets a pointer
      // type.
      OCType lPointer = l.convertArrayToPointer(file);
      OCType rPointer = r.convertArrayToPointer(file);
      // Block pointers are excluded. For an ordinary pointer p, both "p + 2" and "p - 2" keep p's
      // converted pointer type.
      if (lPointer instanceof OCPointerType && !(lPointer instanceof OCBlockPointerType) && r.isIntegerCompatible()) return lPointer;
      // Only addition takes the pointer on the right: "2 + p" is a pointer, while "2 - p" falls
      // through to the later rules.
      if (sign == OCTokenTypes.PLUS && rPointer instanceof OCPointerType && !(rPointer instanceof OCBlockPointerType) && l.isIntegerCompatible()) {
        return rPointer;
      }
      // The difference of two pointers is long.
      if (sign == OCTokenTypes.MINUS && lPointer instanceof OCPointerType && rPointer instanceof OCPointerType) return new OCIntType("long");
    }
    // Integer-only arithmetic and bit operations need both operands integer-compatible; otherwise
    // the type is left to the base class.
    if (OCTokenTypes.ONLY_INTEGER_ARITHMETIC_OPERATIONS.contains(sign) || OCTokenTypes.BITLOGIC_OPERATIONS.contains(sign)) {
      return l.isIntegerCompatible() && r.isIntegerCompatible() ? arithmeticType(l, r) : super.getType();
    }
    // Remaining arithmetic, such as "*" or "/", and any plus or minus that matched no pointer
    // case, combines both promoted types through arithmeticType.
    return arithmeticType(l, r);
  }
}
