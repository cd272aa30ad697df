/*
 * Declares a for loop's parts, each nullable: initializer, a declaration or expression as
 * condition, increment, and both parentheses' AST nodes.
 */
package com.jetbrains.objc.psi;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.Nullable;

public interface OCForStatement extends OCLoopStatement, OCLocalScopeable {
  @Nullable
  OCStatement getInitializer();

  @Nullable
  OCDeclarationOrExpression getCondition();

  @Nullable
  OCStatement getIncrement();

  @Nullable
  ASTNode getRParenth();

  @Nullable
  ASTNode getLParenth();
}
