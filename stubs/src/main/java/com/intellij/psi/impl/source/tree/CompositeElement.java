// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Children form a doubly linked list that each edit relinks in place. Unlike the platform's class,
 * no add, remove or copy here reports a change to listeners or checks write access, so nothing
 * outside the tree learns of an edit. addInternal first detaches each node from its old parent.
 * With before TRUE and anchor B in [A, B], the new node goes after A's link, giving [A, new, B].
 * With a null anchor and before FALSE, it goes after the last child.
 */
public class CompositeElement extends TreeElement {
  private final IElementType myType;
  TreeElement myFirstChild;
  TreeElement myLastChild;

  public CompositeElement(IElementType type) {
    myType = type;
  }

  public IElementType getElementType() {
    return myType;
  }

  /** Lazily parsed nodes build their children here before the first read. */
  protected void ensureParsed() {
  }

  public TreeElement getFirstChildNode() {
    ensureParsed();
    return myFirstChild;
  }

  public TreeElement getLastChildNode() {
    ensureParsed();
    return myLastChild;
  }

  public String getText() {
    StringBuilder builder = new StringBuilder();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      // A foreign leaf (e.g. a token of a macro's expansion) has no text of the file.
      if (!(child instanceof ForeignLeafPsiElement)) builder.append(child.getText());
    }
    return builder.toString();
  }

  public int getTextLength() {
    int length = 0;
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) length += child.getTextLength();
    return length;
  }

  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<ASTNode>();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(new ASTNode[result.size()]);
  }

  public ASTNode findChildByType(IElementType type) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  /** The PSI of the children whose type is in the filter, as an array of the given class. */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildrenAsPsiElements(TokenSet filter, Class<T> aClass) {
    List<T> result = new ArrayList<T>();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (filter.contains(child.getElementType()) && aClass.isInstance(child.getPsi())) result.add(aClass.cast(child.getPsi()));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  /** Appends first and the siblings that follow it, taking them out of their old parent. */
  public void rawAddChildren(TreeElement first) {
    ensureParsed();
    while (first != null) {
      TreeElement next = first.myNext;
      first.rawRemove();
      first.myParent = this;
      first.myPrev = myLastChild;
      if (myLastChild == null) myFirstChild = first; else myLastChild.myNext = first;
      myLastChild = first;
      first = next;
    }
  }

  /** Inserts the nodes from first to last (siblings, or one detached node) before or after anchor. */
  public TreeElement addInternal(TreeElement first, ASTNode last, ASTNode anchor, Boolean before) {
    ensureParsed();
    List<TreeElement> nodes = new ArrayList<TreeElement>();
    for (TreeElement node = first; node != null; node = node.myNext) {
      nodes.add(node);
      if (node == last) break;
    }
    TreeElement after;
    if (anchor == null) after = before != null && before ? null : myLastChild;
    else after = before != null && before ? ((TreeElement)anchor).myPrev : (TreeElement)anchor;
    for (TreeElement node : nodes) {
      node.rawRemove();
      TreeElement next = after == null ? myFirstChild : after.myNext;
      node.myParent = this;
      node.myPrev = after;
      node.myNext = next;
      if (after == null) myFirstChild = node; else after.myNext = node;
      if (next == null) myLastChild = node; else next.myPrev = node;
      after = node;
    }
    return first;
  }

  public void addChild(ASTNode child, ASTNode anchorBefore) {
    addInternal((TreeElement)child, child, anchorBefore, anchorBefore == null ? Boolean.FALSE : Boolean.TRUE);
  }

  public void removeRange(ASTNode first, ASTNode firstWhichStayInTree) {
    TreeElement node = (TreeElement)first;
    while (node != null && node != firstWhichStayInTree) {
      TreeElement next = node.myNext;
      node.rawRemove();
      node = next;
    }
  }

  public void removeChild(ASTNode child) {
    ((TreeElement)child).rawRemove();
  }

  public TreeElement copyElement() {
    CompositeElement copy = myType instanceof ILazyParseableElementType ? ASTFactory.lazy((ILazyParseableElementType)myType, null)
                                                                        : ASTFactory.composite(myType);
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) copy.rawAddChildren(child.copyElement());
    return copy;
  }

  private com.intellij.psi.PsiElement myPsi;

  public void setPsi(com.intellij.psi.PsiElement psi) {
    myPsi = psi;
  }

  public com.intellij.psi.PsiElement getPsi() {
    return myPsi != null ? myPsi : super.getPsi();
  }
}
