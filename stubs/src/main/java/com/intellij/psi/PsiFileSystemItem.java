// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.PsiElementProcessor;

public interface PsiFileSystemItem extends PsiElement, NavigationItem {
  String getName();

  VirtualFile getVirtualFile();

  default boolean isDirectory() {
    return false;
  }

  default boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    return true;
  }

  /** The directory holding the item. */
  default PsiFileSystemItem getParent() {
    return null;
  }

  default PsiElement setName(String name) {
    throw new UnsupportedOperationException("Cannot rename " + getName());
  }
}
