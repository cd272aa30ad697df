/*
 * Selector expression contract: the selector text and its range are never null, its parts come as
 * a list, and its reference is poly-variant over method symbols.
 */
package com.jetbrains.objc.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Corresponds to @selector in OC.
 */
public interface OCSelectorExpression extends OCExpression {
  @NotNull
  String getSelector();

  @NotNull
  TextRange getSelectorRange();

  List<PsiElement> getSelectorParts();

  String getExpectedMethodSignature();

  @NotNull
  OCPolyVariantReference<OCMethodSymbol> getReference();
}
