package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A braced block: "{ statements }", e.g. the body of a function or method.
 */
public interface OCBlockStatement extends OCStatement {
  /**
   * The statements between the braces; an empty list, never null, for "{}".
   */
  @NotNull
  List<OCStatement> getStatements();

  /** The '{', or null when missing. */
  @Nullable
  PsiElement getOpeningBrace();

  /** The '}', or null when the block is not closed. */
  @Nullable
  PsiElement getClosingBrace();
}
