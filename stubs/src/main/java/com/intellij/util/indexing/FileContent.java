// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileContent {
  VirtualFile getFile();

  FileType getFileType();

  CharSequence getContentAsText();

  /** The file's PSI, made from the indexed text. */
  default com.intellij.psi.PsiFile getPsiFile() {
    return com.intellij.psi.PsiFileFactory.getInstance(null).createFileFromText(getFile().getName(), getFileType(), getContentAsText());
  }
}
