// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.psi.PsiFileSystemItem;

public class PsiFileSystemItemUtil {
  /** The path of the item below the root, with '/'; null when it is not below it. */
  public static String getRelativePath(PsiFileSystemItem root, PsiFileSystemItem item) {
    if (root == null || item == null || root.getVirtualFile() == null || item.getVirtualFile() == null) return null;
    if (root.getVirtualFile().equals(item.getVirtualFile())) return "";
    return VfsUtilCore.getRelativePath(item.getVirtualFile(), root.getVirtualFile(), '/');
  }
}
