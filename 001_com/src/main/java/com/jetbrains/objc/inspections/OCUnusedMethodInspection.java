package com.jetbrains.objc.inspections;

import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Methods of an implementation whose selector occurs nowhere else in the project, not even in an
 * interface. Selectors with arguments ("a:b:") are not looked for, as their parts are separate names.
 */
public class OCUnusedMethodInspection extends OCUnusedCodeInspection {
  @NotNull
  @Override
  public UnusedVisitor buildVisitor() {
    return new UnusedVisitor() {
      @Override
      public void visitMethod(OCMethod method) {
        OCSymbol symbol = method.getSymbol();
        if (method.getParent() instanceof OCImplementation && symbol != null && !symbol.getName().contains(":")) {
          checkSymbolUsed(method, symbol);
        }
      }
    };
  }
}
