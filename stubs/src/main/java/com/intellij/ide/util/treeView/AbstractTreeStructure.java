// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.util.treeView;

public abstract class AbstractTreeStructure {
  public abstract Object getRootElement();

  public abstract Object[] getChildElements(Object element);
}
