// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Builds the stub tree of a file: the outline of its declarations kept without the text.
package com.intellij.psi;

import com.intellij.psi.stubs.StubElement;

public interface StubBuilder {
  StubElement buildStubTree(PsiFile file);
}
