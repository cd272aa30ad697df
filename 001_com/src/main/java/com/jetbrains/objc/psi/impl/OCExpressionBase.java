package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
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
    return OCUnknownType.INSTANCE;
  }

  @NotNull
  public OCType getResolvedType() {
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

  /** The direct children that are expressions, in order. */
  protected List<OCExpression> getChildExpressions() {
    return Arrays.asList(findChildrenByClass(OCExpression.class));
  }

  /** The token type of the first child token of the set. */
  @Nullable
  protected OCElementType getChildTokenType(TokenSet types) {
    PsiElement token = findChildByType(types);
    return token == null ? null : (OCElementType)token.getNode().getElementType();
  }
}
