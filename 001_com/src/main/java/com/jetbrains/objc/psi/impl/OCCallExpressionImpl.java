package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function call.
 */
public class OCCallExpressionImpl extends OCExpressionBase implements OCCallExpression {
  public OCCallExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCallExpression(this);
  }

  @Nullable
  public OCExpression getFunctionReferenceExpression() {
    return findChildByClass(OCExpression.class);
  }

  /**
   * The return type of the function the call's expression resolves to, or of the function pointer
   * or block it holds; unknown for a name that resolves to no function (a macro, a function the
   * file does not see).
   */
  @NotNull
  @Override
  public OCType getType() {
    OCExpression function = getFunctionReferenceExpression();
    if (function == null) return super.getType();
    OCType type = function.getResolvedType();
    if (type instanceof OCCppReferenceType) type = ((OCCppReferenceType)type).getRefType().resolve(getContainingFile());
    if (type instanceof OCPointerType) type = ((OCPointerType)type).getRefType().resolve(getContainingFile());
    return type instanceof OCFunctionType ? ((OCFunctionType)type).getReturnType() : super.getType();
  }

  @NotNull
  public List<OCExpression> getArguments() {
    PsiElement list = findChildByType(OCElementTypes.ARGUMENT_LIST);
    if (list == null) return Collections.emptyList();
    List<OCExpression> result = new ArrayList<OCExpression>();
    for (PsiElement child = list.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCExpression) result.add((OCExpression)child);
    }
    return result;
  }
}
