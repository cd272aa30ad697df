/*
 * A code fragment that is also an OC file, holding a settable symbol filter for completion and a
 * settable context element.
 */
package com.jetbrains.objc.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCSymbol;

public interface OCCodeFragment extends OCFile, PsiCodeFragment {
  Condition<OCSymbol> getCompletionFilter();
  void setCompletionFilter(Condition<OCSymbol> completionFilter);
  void setContext(PsiElement context);
}
