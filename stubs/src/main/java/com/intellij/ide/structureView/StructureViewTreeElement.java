// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;

public interface StructureViewTreeElement extends TreeElement {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];
}
