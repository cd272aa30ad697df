// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// Removes the imports a file does not use; what processFile returns makes the change.
package com.intellij.lang;

import com.intellij.psi.PsiFile;

public interface ImportOptimizer {
  boolean supports(PsiFile file);

  Runnable processFile(PsiFile file);
}
