// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Walks the tree from the file down and makes a stub for each named element (a declaration),
// skipping the children skipChildProcessingWhenBuildingStubs rules out.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class DefaultStubBuilder implements StubBuilder {
  public StubElement buildStubTree(PsiFile file) {
    return buildStubTreeFor(file.getNode(), createStubForFile(file));
  }

  protected StubElement createStubForFile(PsiFile file) {
    return new Stub(file);
  }

  public boolean skipChildProcessingWhenBuildingStubs(ASTNode parent, IElementType childType) {
    return false;
  }

  protected StubElement buildStubTreeFor(ASTNode root, StubElement parentStub) {
    for (ASTNode child = root.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (skipChildProcessingWhenBuildingStubs(root, child.getElementType())) continue;
      StubElement stub = parentStub;
      // Any named element with children gets a stub; the platform makes them only for stub element
      // types.
      if (child.getFirstChildNode() != null && child.getPsi() instanceof com.intellij.psi.PsiNamedElement) {
        stub = new Stub(child.getPsi());
        parentStub.getChildrenStubs().add(stub);
      }
      buildStubTreeFor(child, stub);
    }
    return parentStub;
  }

  private static class Stub implements StubElement {
    private final PsiElement myPsi;
    private final List<StubElement> myChildren = new ArrayList<StubElement>();

    Stub(PsiElement psi) {
      myPsi = psi;
    }

    public PsiElement getPsi() {
      return myPsi;
    }

    public List<StubElement> getChildrenStubs() {
      return myChildren;
    }
  }
}
