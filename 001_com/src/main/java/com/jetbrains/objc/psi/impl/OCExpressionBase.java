package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the expressions.
 */
public class OCExpressionBase extends OCElementBase implements OCExpression {
  public OCExpressionBase(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The type of the expression: unknown until the expression's kind evaluates it.
   */
  @NotNull
  public OCType getType() {
    // Kinds that know their type override this, so callers must handle the unknown type, never
    // null.
    return OCUnknownType.INSTANCE;
  }

  @NotNull
  public OCType getResolvedType() {
    // Resolved against the containing file, so the result depends on what that file sees.
    return getType().resolve(getContainingFile());
  }

  @Nullable
  public OCObjectTypeContext getTypeContext() {
    return getTypeContext(false, false);
  }

  @Nullable
  public OCObjectTypeContext getTypeContext(boolean allowUnresolved, boolean allowImagined) {
    return getTypeContext(null, false, true);
  }

  /**
   * The object type the expression stands for, when it is one: an instance of the class its type
   * points to.
   */
  @Nullable
  public OCObjectTypeContext getTypeContext(OCType expectedType, boolean forMessageSend, boolean isInstance) {
    OCType type = getResolvedType();
    // Only a pointer to an object type qualifies: "NSString *" gives a context, while an int or a
    // struct gives null.
    if (type instanceof OCPointerType && ((OCPointerType)type).getRefType() instanceof OCObjectType) {
      return new OCObjectTypeContext((OCObjectType)((OCPointerType)type).getRefType(), false);
    }
    return null;
  }

  /**
   * A pointer to the class of the name that the file sees; to "id" while no interface of it is
   * found (a framework class when the SDK's headers are not reached).
   */
  @NotNull
  protected OCType pointerToClass(@NotNull String className) {
    OCType type = OCReferenceType.resolvedFromText(className, getContainingFile());
    return type instanceof OCObjectType ? OCPointerType.to(type) : OCIdType.pointerToID(getProject());
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitExpression(this);
  }

  /**
   * The type an operand of arithmetic takes, its typedefs resolved and C++ references followed:
   * an integer narrower than int, a boolean or an enum is promoted to int; unknown when the operand
   * is missing.
   */
  @NotNull
  protected OCType promotedType(@Nullable OCExpression operand) {
    if (operand == null) return OCUnknownType.INSTANCE;
    OCType type = operand.getResolvedType();
    // A C++ reference is looked through once, so "short &" is promoted like "short".
    if (type instanceof OCCppReferenceType) type = ((OCCppReferenceType)type).getRefType().resolve(getContainingFile());
    // An integer-compatible struct type, an enum, promotes to int.
    if (type instanceof OCStructType && type.isIntegerCompatible()) return OCIntType.INT;
    // Rank below 2 means char, bool or short: "short + short" is computed as int.
    if (type instanceof OCIntType && integerRank((OCIntType)type) < 2) return OCIntType.INT;
    return type;
  }

  /**
   * The usual arithmetic conversions of two promoted operand types: the wider real, else the integer
   * of the higher rank, unsigned when either of that rank is; unknown unless both are numbers.
   */
  @NotNull
  protected static OCType arithmeticType(@NotNull OCType l, @NotNull OCType r) {
    if (!l.isNumberCompatible() || !r.isNumberCompatible()) return OCUnknownType.INSTANCE;
    // With any real operand, "float + int" gives float. Const is dropped because the result is a
    // value, not the operand.
    if (l instanceof OCRealType || r instanceof OCRealType) return l.getLeastCommonType(r, null).cloneWithoutConstModifier();
    // Number-compatible types that are not both OCIntType fall back to int.
    if (!(l instanceof OCIntType) || !(r instanceof OCIntType)) return OCIntType.INT;
    int lRank = integerRank((OCIntType)l);
    int rRank = integerRank((OCIntType)r);
    // With different ranks the wider wins whatever the signedness: "unsigned int + long" gives
    // long.
    if (lRank != rRank) return (lRank > rRank ? l : r).cloneWithoutConstModifier();
    // With equal ranks unsigned wins: "int + unsigned int" gives unsigned int. When both or
    // neither are unsigned, the left type is kept.
    return (isUnsigned((OCIntType)r) && !isUnsigned((OCIntType)l) ? r : l).cloneWithoutConstModifier();
  }

  /** 0 for char and the booleans, 1 short, 2 int, 3 long, 4 long long. */
  protected static int integerRank(@NotNull OCIntType type) {
    String name = type.getTypeName();
    // Checked before the other names, so "unsigned char" ranks 0.
    if (OCIntType.isBool(type) || name.contains("char")) return 0;
    // "long long" is tested before "long", or it would rank 3. A name matching none of these ranks
    // 2.
    return name.contains("long long") ? 4 : name.contains("long") ? 3 : name.contains("short") ? 1 : 2;
  }

  private static boolean isUnsigned(@NotNull OCIntType type) {
    // Judged by the type's name alone.
    return type.getTypeName().contains("unsigned");
  }

  /** The direct children that are expressions, in order. */
  protected List<OCExpression> getChildExpressions() {
    // Direct children only; nested expressions stay inside them.
    return Arrays.asList(findChildrenByClass(OCExpression.class));
  }

  /** The token type of the first child token of the set. */
  @Nullable
  protected OCElementType getChildTokenType(TokenSet types) {
    PsiElement token = findChildByType(types);
    // The cast holds only while the set contains OCElementType tokens alone.
    return token == null ? null : (OCElementType)token.getNode().getElementType();
  }
}
