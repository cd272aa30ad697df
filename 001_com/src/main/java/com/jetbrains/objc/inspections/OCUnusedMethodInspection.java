package com.jetbrains.objc.inspections;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

/**
 * Methods whose selector occurs nowhere else in the project. Only the whole-project run checks
 * them, as a method of a file may override one of a framework class that the project's tables do
 * not hold (dealloc, init, ...); selectors with arguments ("a:b:") are not looked for, as their
 * parts are separate names.
 */
public class OCUnusedMethodInspection extends OCUnusedCodeInspection {
  @NotNull
  @Override
  public UnusedVisitor buildVisitor() {
    return new UnusedVisitor() {
      @Override
      public void checkFromBatchMode(@NotNull OCSymbol symbol, @NotNull PsiElement declarator) {
        // The on-the-fly visitor overrides no visit method, so only this batch callback reports
        // methods. A name with ':' is skipped because the lexer gives its parts as separate
        // identifiers, so the whole selector would never match.
        if (symbol.getKind() == OCSymbolKind.METHOD && !symbol.getName().contains(":")) {
          checkSymbolUsed(declarator, symbol);
        }
      }
    };
  }
}
