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
}
