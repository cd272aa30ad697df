/*
 * Covers both Objective-C "@throw" and C++ "throw" statements. Which kind it is comes from whether
 * the C++ throw keyword token is a child.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCThrowStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@throw exception;" or C++'s "throw value;".
 */
public class OCThrowStatementImpl extends OCElementBase implements OCThrowStatement {
  public OCThrowStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitThrowStatement(this);
  }

  /**
   * Null when no expression follows the keyword, as in a bare rethrow.
   */
  @Nullable
  public OCExpression getExceptionExpression() {
    return findChildByClass(OCExpression.class);
  }

  public boolean isCppStatement() {
    return findChildByType(OCTokenTypes.THROW_CPP_KEYWORD) != null;
  }
}
