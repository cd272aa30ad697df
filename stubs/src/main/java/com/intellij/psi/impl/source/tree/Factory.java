// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.DummyHolderFactory;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;

public class Factory {
  public static CompositeElement createErrorElement(String description) {
    return new PsiErrorElementImpl(description);
  }

  /** A leaf of the given text, held by a dummy file of the manager. */
  public static LeafElement createSingleLeafElement(IElementType type, CharSequence text, CharTable table, PsiManager manager) {
    LeafElement leaf = ASTFactory.leaf(type, table == null ? text : table.intern(text));
    DummyHolderFactory.createHolder(manager, null, table).getTreeElement().rawAddChildren(leaf);
    return leaf;
  }
}
