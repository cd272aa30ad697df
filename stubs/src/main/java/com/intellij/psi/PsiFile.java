// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  String getName();

  VirtualFile getVirtualFile();

  FileViewProvider getViewProvider();

  FileType getFileType();

  /** Changes whenever the file's text does. */
  long getModificationStamp();

  default PsiDirectory getContainingDirectory() {
    VirtualFile file = getVirtualFile();
    VirtualFile parent = file == null ? null : file.getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  /** The file this one is a copy of, e.g. for completion; the file itself when it is no copy. */
  default PsiFile getOriginalFile() {
    return this;
  }

  /** The reference at the offset, as the file view provider finds it: the top-level element there finds it (its findReferenceAt). */
  default PsiReference findReferenceAt(int offset) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      int start = child.getStartOffsetInParent();
      if (offset >= start && offset < start + child.getTextLength()) return child.findReferenceAt(offset - start);
    }
    return null;
  }

  /** The folder that holds the file. */
  default PsiDirectory getParent() {
    return getContainingDirectory();
  }
}
