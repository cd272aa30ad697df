package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A number, character or string literal.
 */
public class OCLiteralExpressionImpl extends OCExpressionBase implements OCLiteralExpression {
  public OCLiteralExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitLiteralExpression(this);
  }

  /**
   * The literal as written, without a leading "@" of an Objective-C string.
   */
  public String getLiteralText() {
    PsiElement at = findChildByType(OCTokenTypes.AT);
    return at == null ? getText() : getText().substring(at.getStartOffsetInParent() + at.getTextLength());
  }
}
