// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The tree-walking members default to the element's AST node, so an implementation only needs getNode().
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  default Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  default Project getProject() {
    return getManager().getProject();
  }

  default PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getManager();
  }

  /**
   * This default starts at the parent, so it never returns the element itself; in the platform a
   * file's containing file is itself.
   */
  default PsiFile getContainingFile() {
    PsiElement element = getParent();
    while (element != null && !(element instanceof PsiFile)) element = element.getParent();
    return (PsiFile)element;
  }

  default PsiElement getParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<PsiElement>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) result.add(child.getPsi());
    return result.toArray(new PsiElement[result.size()]);
  }

  default PsiElement getFirstChild() {
    ASTNode child = getNode().getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getLastChild() {
    ASTNode child = getNode().getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getNextSibling() {
    ASTNode next = getNode().getTreeNext();
    return next == null ? null : next.getPsi();
  }

  default PsiElement getPrevSibling() {
    ASTNode prev = getNode().getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  default TextRange getTextRange() {
    return getNode().getTextRange();
  }

  default int getStartOffsetInParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? 0 : getNode().getStartOffset() - parent.getStartOffset();
  }

  default int getTextLength() {
    return getNode().getTextLength();
  }

  default int getTextOffset() {
    return getNode().getStartOffset();
  }

  default String getText() {
    return getNode().getText();
  }

  default PsiElement findElementAt(int offset) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      int start = child.getStartOffsetInParent();
      if (offset >= start && offset < start + child.getTextLength()) {
        PsiElement deeper = child.findElementAt(offset - start);
        return deeper == null ? child : deeper;
      }
    }
    return null;
  }

  default void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  /**
   * Always true here; in the platform an element turns invalid once it is deleted or its file is
   * reparsed.
   */
  default boolean isValid() {
    return true;
  }

  default boolean isPhysical() {
    return true;
  }

  /** The element this one stands in, for a file made from a fragment of another; else the parent. */
  default PsiElement getContext() {
    return getParent();
  }

  default PsiElement getNavigationElement() {
    return this;
  }

  default PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  default void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't delete from " + this);
  }

  default PsiElement add(PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't add to " + this);
  }

  default void delete() throws IncorrectOperationException {
    PsiElement parent = getParent();
    if (parent == null) throw new IncorrectOperationException("Can't delete " + this);
    parent.deleteChildRange(this, this);
  }

  default PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't replace " + this);
  }

  default Icon getIcon(int flags) {
    return null;
  }

  default PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't add to " + this);
  }

  default PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't add to " + this);
  }

  /** The first of its references, or null. */
  default PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  /** The files its references may resolve into: those of its project. */
  default com.intellij.psi.search.GlobalSearchScope getResolveScope() {
    return com.intellij.psi.search.GlobalSearchScope.projectScope(getProject());
  }

  /** The reference of the element or of a descendant that covers the offset in the element. */
  default PsiReference findReferenceAt(int offset) {
    for (PsiReference reference : getReferences()) {
      if (reference.getRangeInElement().contains(offset)) return reference;
    }
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      int start = child.getStartOffsetInParent();
      if (offset >= start && offset < start + child.getTextLength()) return child.findReferenceAt(offset - start);
    }
    return null;
  }

  /** A copy of the element and its subtree, in no file. */
  default PsiElement copy() {
    return ((com.intellij.psi.impl.source.tree.TreeElement)getNode()).copyElement().getPsi();
  }

  /** Whether it stands for the same thing as another element: by default only itself. */
  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  /** Hands the declarations it makes to the processor; false when the processor stopped. By default none. */
  default boolean processDeclarations(com.intellij.psi.scope.PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return true;
  }

  /** Adds copies of the siblings first..last after the anchor; returns the first copy. */
  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't add to " + this);
  }
}
