// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A PSI file over its view provider's text: the tree is a file node of the given type, parsed by
// that type when first read.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public abstract class PsiFileImpl extends UserDataHolderBase implements PsiFile {
  private IElementType myElementType;
  private final FileViewProvider myViewProvider;
  private FileElement myTreeElement;
  private PsiFile myOriginalFile;
  private volatile long myModificationStamp;

  protected PsiFileImpl(IElementType elementType, FileViewProvider viewProvider) {
    myElementType = elementType;
    myViewProvider = viewProvider;
  }

  public synchronized FileElement getTreeElement() {
    if (myTreeElement == null) {
      myTreeElement = new FileElement((ILazyParseableElementType)myElementType, myViewProvider.getContents(), new CharTableImpl());
      myTreeElement.setPsi(this);
    }
    return myTreeElement;
  }

  /** Builds the tree again from the text (of the committed document): the old tree's elements are no longer the file's. */
  public synchronized void reparse(CharSequence text) {
    myTreeElement = new FileElement((ILazyParseableElementType)myElementType, text, new CharTableImpl());
    myTreeElement.setPsi(this);
    subtreeChanged();
  }

  /** Called when the file's tree changed; the file's modification stamp moves on. */
  public void subtreeChanged() {
    myModificationStamp++;
  }

  /**
   * This stub counts only its own tree changes; the platform's file takes its stamp from its view
   * provider.
   */
  public long getModificationStamp() {
    return myModificationStamp;
  }

  public ASTNode getNode() {
    return getTreeElement();
  }

  public Language getLanguage() {
    return myElementType.getLanguage();
  }

  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  /** A file made from text is valid; one over a file is no longer valid once that file is gone. */
  public boolean isValid() {
    VirtualFile file = getVirtualFile();
    return file == null || file.isValid();
  }

  public String getName() {
    VirtualFile file = getVirtualFile();
    String name = myViewProvider instanceof com.intellij.psi.SingleRootFileViewProvider ? ((com.intellij.psi.SingleRootFileViewProvider)myViewProvider).getName() : null;
    return file != null ? file.getName() : myOriginalFile != null ? myOriginalFile.getName() : name != null ? name : "dummy";
  }

  /** The file this one is a copy of (for completion), set before its tree is read. */
  public void setOriginalFile(PsiFile originalFile) {
    myOriginalFile = originalFile;
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile != null ? myOriginalFile : this;
  }

  public PsiFile getContainingFile() {
    return this;
  }

  /** A file over a file on disk opens in an editor. */
  public void navigate(boolean requestFocus) {
    new com.intellij.openapi.fileEditor.OpenFileDescriptor(getProject(), getVirtualFile()).navigate(requestFocus);
  }

  public boolean canNavigate() {
    return getVirtualFile() != null;
  }

  public boolean canNavigateToSource() {
    return canNavigate();
  }

  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }

  /** A file made from its own text is nobody's fragment. */
  public PsiElement getContext() {
    return null;
  }

  /** Takes the children from first to last out of the file's tree. */
  public void deleteChildRange(PsiElement first, PsiElement last) {
    getTreeElement().removeRange(first.getNode(), last.getNode().getTreeNext());
  }

  /** Gives the file another root element type (a code fragment's), before its tree is built. */
  protected void init(IElementType elementType, IElementType contentElementType) {
    myElementType = elementType;
  }

  /** Adds a copy of the element at the end of the file's tree. */
  public PsiElement add(PsiElement element) {
    return addAfter(element, null);
  }

  /** Adds a copy of the element to the file's tree before the anchor (a null anchor: first). */
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    return add(element, anchor, Boolean.TRUE);
  }

  /** Adds a copy of the element after the anchor (a null anchor: last). */
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    return add(element, anchor, Boolean.FALSE);
  }

  private PsiElement add(PsiElement element, PsiElement anchor, Boolean before) {
    com.intellij.psi.impl.source.tree.TreeElement copy = ((com.intellij.psi.impl.source.tree.TreeElement)element.getNode()).copyElement();
    getTreeElement().addInternal(copy, copy, anchor == null ? null : anchor.getNode(), before);
    PostprocessReformattingAspect.elementInserted(copy);
    return copy.getPsi();
  }

  /** Adds copies of the siblings first..last after the anchor; returns the first copy. */
  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement firstCopy = null;
    PsiElement after = anchor;
    for (PsiElement each = first; each != null; each = each.getNextSibling()) {
      after = addAfter(each, after);
      if (firstCopy == null) firstCopy = after;
      if (each == last) break;
    }
    return firstCopy;
  }
}
