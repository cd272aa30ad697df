// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

/**
 * A PSI folder whose lookups go through its virtual file. This stub's createFile writes through
 * java.io, whereas the platform creates the child through its virtual file system.
 */
public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  default boolean isDirectory() {
    return true;
  }

  PsiDirectory[] getSubdirectories();

  PsiFile[] getFiles();

  default PsiDirectory getParent() {
    com.intellij.openapi.vfs.VirtualFile parent = getVirtualFile() == null ? null : getVirtualFile().getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  default PsiFile findFile(String name) {
    com.intellij.openapi.vfs.VirtualFile child = getVirtualFile().findChild(name);
    return child == null ? null : getManager().findFile(child);
  }

  default PsiDirectory findSubdirectory(String name) {
    com.intellij.openapi.vfs.VirtualFile child = getVirtualFile().findChild(name);
    return child == null || !child.isDirectory() ? null : getManager().findDirectory(child);
  }

  /** Creates the file on disk, empty, and returns its PSI file. */
  default PsiFile createFile(String name) throws com.intellij.util.IncorrectOperationException {
    java.io.File file = new java.io.File(getVirtualFile().getPath(), name);
    try {
      if (!file.createNewFile()) throw new com.intellij.util.IncorrectOperationException("File " + name + " exists");
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
    return getManager().findFile(com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(file));
  }
}
