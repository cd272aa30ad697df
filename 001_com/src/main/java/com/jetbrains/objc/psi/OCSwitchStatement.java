/*
 * Switch statement contract: the switch token is never null, while the condition, the body and
 * both parenthesis nodes may each be null.
 */
package com.jetbrains.objc.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCSwitchStatement extends OCStatement {
  @Nullable
  OCDeclarationOrExpression getExpression();

  @Nullable
  OCBlockStatement getBody();

  @NotNull
  PsiElement getSwitchToken();

  @Nullable
  ASTNode getRParenth();

  @Nullable
  ASTNode getLParenth();
}
