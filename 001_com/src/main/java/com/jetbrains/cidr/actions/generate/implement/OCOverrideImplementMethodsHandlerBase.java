package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.actions.generate.OCObjCClassTextActionHandlerBase;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.List;

/**
 * Writes a definition into the class's implementation for each chosen method of its interface,
 * protocols or superclasses.
 */
public abstract class OCOverrideImplementMethodsHandlerBase extends OCObjCClassTextActionHandlerBase<OCMethodSymbol, OCOverrideImplementActionContext> {
  @Override
  protected String getActionTitle() {
    return "Override/Implement Methods";
  }

  /** The definition of a method of the class that overrides or implements the given one. */
  protected abstract String generateMethodText(OCMethodSymbol baseMethod, PsiElement context);

  @Override
  protected String getInsertText(PsiElement owner, List<OCMethodSymbol> methods, OCOverrideImplementActionContext context) {
    StringBuilder result = new StringBuilder();
    // Each definition is followed by an extra newline that separates it from the next; an empty
    // list gives "".
    for (OCMethodSymbol each : methods) result.append(generateMethodText(each, owner)).append("\n");
    return result.toString();
  }
}
