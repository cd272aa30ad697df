// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// Receives the declarations an element offers (PsiElement.processDeclarations).
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

public interface PsiScopeProcessor {
  /** False stops the walk. */
  boolean execute(PsiElement element, ResolveState state);
}
