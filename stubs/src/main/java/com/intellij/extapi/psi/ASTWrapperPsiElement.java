// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.extapi.psi;

public class ASTWrapperPsiElement implements com.intellij.psi.PsiElement {
  private com.intellij.lang.ASTNode myNode;
  private final java.util.Map<com.intellij.openapi.util.Key, Object> myUserData = new java.util.HashMap<com.intellij.openapi.util.Key, Object>();

  public ASTWrapperPsiElement(com.intellij.lang.ASTNode node) {
    myNode = node;
  }

  public com.intellij.lang.ASTNode getNode() {
    return myNode;
  }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return (T)myUserData.get(key);
  }

  public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    myUserData.put(key, value);
  }

  public String toString() {
    return getClass().getSimpleName() + "(" + (myNode != null ? myNode.getElementType() : null) + ")";
  }

  public String getName() {
    return null;
  }

  @SuppressWarnings("unchecked")
  public <T extends com.intellij.psi.PsiElement> T findChildByType(com.intellij.psi.tree.IElementType type) {
    com.intellij.lang.ASTNode node = getNode().findChildByType(type);
    return node == null ? null : (T)node.getPsi();
  }

  @SuppressWarnings("unchecked")
  public <T extends com.intellij.psi.PsiElement> T findChildByType(com.intellij.psi.tree.TokenSet types) {
    for (com.intellij.lang.ASTNode node : getNode().getChildren(types)) return (T)node.getPsi();
    return null;
  }

  public <T extends com.intellij.psi.PsiElement> T findNotNullChildByType(com.intellij.psi.tree.IElementType type) {
    T child = findChildByType(type);
    if (child == null) throw new IllegalStateException("No " + type + " in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  public <T extends com.intellij.psi.PsiElement> java.util.List<T> findChildrenByType(com.intellij.psi.tree.IElementType type) {
    java.util.List<T> result = new java.util.ArrayList<T>();
    for (com.intellij.lang.ASTNode node : getNode().getChildren(com.intellij.psi.tree.TokenSet.create(type))) result.add((T)node.getPsi());
    return result;
  }

  public <T> T findChildByClass(Class<T> aClass) {
    T[] children = findChildrenByClass(aClass);
    return children.length == 0 ? null : children[0];
  }

  public <T> T[] findChildrenByClass(Class<T> aClass) {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(this, aClass);
  }

  public com.intellij.navigation.ItemPresentation getPresentation() {
    return null;
  }

  /** The first reference of the element at the offset (relative to this element) or of its parents up to this one. */
  public com.intellij.psi.PsiReference findReferenceAt(int offset) {
    int start = getTextRange().getStartOffset();
    for (com.intellij.psi.PsiElement element = findElementAt(offset); element != null; element = element.getParent()) {
      for (com.intellij.psi.PsiReference reference : element.getReferences()) {
        if (reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset() - start).contains(offset)) return reference;
      }
      if (element == this) break;
    }
    return null;
  }

  public com.intellij.psi.search.SearchScope getUseScope() {
    return com.intellij.psi.search.ProjectScope.getAllScope(getProject());
  }

  public void deleteChildInternal(com.intellij.lang.ASTNode child) {
    getNode().removeChild(child);
  }

  public int getTextOffset() {
    return getNode().getStartOffset();
  }

  /** Takes the children from first to last out of the tree. */
  public void deleteChildRange(com.intellij.psi.PsiElement first, com.intellij.psi.PsiElement last) {
    getNode().removeRange(first.getNode(), last.getNode().getTreeNext());
  }

  /** Puts the new element's node where this one is, and returns its PSI. */
  public com.intellij.psi.PsiElement replace(com.intellij.psi.PsiElement newElement) {
    com.intellij.lang.ASTNode parent = getNode().getTreeParent();
    com.intellij.lang.ASTNode newNode = newElement.getNode();
    parent.addChild(newNode, getNode());
    parent.removeChild(getNode());
    com.intellij.psi.impl.source.PostprocessReformattingAspect.elementInserted(newNode);
    return newNode.getPsi();
  }

  /** Adds a copy of the element as the last child; returns the copy. */
  public com.intellij.psi.PsiElement add(com.intellij.psi.PsiElement element) {
    return addAfter(element, null);
  }

  /** Adds a copy of the element before the anchor (a null anchor: first). */
  public com.intellij.psi.PsiElement addBefore(com.intellij.psi.PsiElement element, com.intellij.psi.PsiElement anchor) {
    return addChild(element, anchor, Boolean.TRUE);
  }

  /** Adds a copy of the element after the anchor (a null anchor: last). */
  public com.intellij.psi.PsiElement addAfter(com.intellij.psi.PsiElement element, com.intellij.psi.PsiElement anchor) {
    return addChild(element, anchor, Boolean.FALSE);
  }

  private com.intellij.psi.PsiElement addChild(com.intellij.psi.PsiElement element, com.intellij.psi.PsiElement anchor, Boolean before) {
    com.intellij.psi.impl.source.tree.TreeElement copy = ((com.intellij.psi.impl.source.tree.TreeElement)element.getNode()).copyElement();
    ((com.intellij.psi.impl.source.tree.CompositeElement)getNode()).addInternal(copy, copy, anchor == null ? null : anchor.getNode(), before);
    com.intellij.psi.impl.source.PostprocessReformattingAspect.elementInserted(copy);
    return copy.getPsi();
  }

  public <T> T findNotNullChildByClass(Class<T> aClass) {
    T child = findChildByClass(aClass);
    if (child == null) throw new IllegalStateException("No " + aClass.getSimpleName() + " in " + this);
    return child;
  }

  /** The references the descriptor's reference contributors give the element. */
  public com.intellij.psi.PsiReference[] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
