// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;

public interface PsiStructureViewFactory {
  StructureViewBuilder getStructureViewBuilder(PsiFile psiFile);
}
