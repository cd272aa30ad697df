// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A file that holds nodes made outside a real file (parsed fragments, copies).
package com.intellij.psi.impl.source;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.util.CharTable;

public class DummyHolder extends PsiFileImpl {
  private static final ILazyParseableElementType DUMMY_HOLDER = new ILazyParseableElementType("DUMMY_HOLDER", null);
  private final PsiManager myManager;
  private final PsiElement myContext;
  private final FileElement myHolderElement;

  public DummyHolder(PsiManager manager, PsiElement context, CharTable table) {
    super(DUMMY_HOLDER, null);
    myManager = manager;
    myContext = context;
    myHolderElement = new FileElement(DUMMY_HOLDER, null, table != null ? table : new CharTableImpl());
    myHolderElement.setPsi(this);
  }

  public FileElement getTreeElement() {
    return myHolderElement;
  }

  public PsiManager getManager() {
    return myManager;
  }

  public PsiElement getContext() {
    return myContext;
  }

  public FileType getFileType() {
    return UnknownFileType.INSTANCE;
  }

  public com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return null;
  }
}
