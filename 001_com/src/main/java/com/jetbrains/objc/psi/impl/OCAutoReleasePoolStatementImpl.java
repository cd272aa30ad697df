/*
 * Represents an autorelease pool statement, dispatching to its visitor method and giving access to
 * its braced body.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCAutoReleasePoolStatement;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@autoreleasepool { ... }".
 */
public class OCAutoReleasePoolStatementImpl extends OCElementBase implements OCAutoReleasePoolStatement {
  public OCAutoReleasePoolStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitAutoReleasePoolStatement(this);
  }

  @Nullable
  public OCBlockStatement getBody() {
    // The first block child, or null when no body block was parsed.
    return findChildByClass(OCBlockStatement.class);
  }
}
