// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The PSI file of a file whose language has no parser definition: its text, with no tree below it.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.tree.IElementType;

public class PsiPlainTextFileImpl extends PsiFileImpl {
  public PsiPlainTextFileImpl(FileViewProvider viewProvider) {
    super(null, viewProvider);
  }

  public Language getLanguage() {
    return getViewProvider().getBaseLanguage();
  }

  public FileType getFileType() {
    return getVirtualFile().getFileType();
  }
}
