// Stand-in for the IDE platform's class of this name: the PSI of a file whose type has no parser,
// as the platform gives it: the whole text as one PLAIN_TEXT leaf.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiPlainTextFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public class PsiPlainTextFileImpl extends PsiFileImpl implements PsiPlainTextFile {
  private static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", PlainTextLanguage.INSTANCE);
  private static final IFileElementType PLAIN_TEXT_FILE = new IFileElementType("PLAIN_TEXT_FILE", PlainTextLanguage.INSTANCE) {
    public ASTNode parseContents(ASTNode chameleon) {
      return chameleon.getChars().length() == 0 ? null : ASTFactory.leaf(PLAIN_TEXT, chameleon.getChars());
    }
  };

  public PsiPlainTextFileImpl(FileViewProvider viewProvider) {
    super(PLAIN_TEXT_FILE, viewProvider);
  }

  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return getViewProvider().getVirtualFile().getFileType();
  }
}
