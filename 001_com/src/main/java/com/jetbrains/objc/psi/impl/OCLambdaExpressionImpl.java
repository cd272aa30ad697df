/*
 * Exposes the parts of a lambda expression node by finding its children: the introducer by element
 * type, which must be present, and the return type and parameter list by class, either of which
 * may be absent.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCLambdaExpression;
import com.jetbrains.objc.psi.OCLambdaIntroducer;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C++ lambda: "[captures](parameters) -> type { body }".
 */
public class OCLambdaExpressionImpl extends OCExpressionBase implements OCLambdaExpression {
  public OCLambdaExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitLambdaExpression(this);
  }

  @NotNull
  public OCLambdaIntroducer getLambdaIntroducer() {
    // findNotNullChildByType fails when no introducer node exists, so the parser must always build
    // one; the cast relies on that node's PSI implementing OCLambdaIntroducer.
    return (OCLambdaIntroducer)findNotNullChildByType(OCElementTypes.CPP_LAMBDA_INTRODUCER);
  }

  @Nullable
  public OCTypeElement getReturnTypeElement() {
    return findChildByClass(OCTypeElement.class);
  }

  @Nullable
  public OCParameterList getParameterList() {
    return findChildByClass(OCParameterList.class);
  }

  /**
   * None: a lambda has no symbol of its own.
   */
  @Nullable
  public OCSymbol getSymbol() {
    return null;
  }
}
