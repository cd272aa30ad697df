package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;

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
