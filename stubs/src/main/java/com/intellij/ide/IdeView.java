// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The view an action was invoked in (the project view): the directories of its selection.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

public interface IdeView {
  PsiDirectory[] getDirectories();
}
