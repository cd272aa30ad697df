// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A node of a stub tree: the element it stands for and the stubs of the declarations inside it.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface StubElement {
  PsiElement getPsi();

  List<StubElement> getChildrenStubs();
}
