// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.structureView;

import com.intellij.psi.PsiFile;

public class StructureViewModelBase implements StructureViewModel {
  private final StructureViewTreeElement myRoot;

  public StructureViewModelBase(PsiFile file, StructureViewTreeElement root) {
    myRoot = root;
  }

  public StructureViewTreeElement getRoot() {
    return myRoot;
  }
}
