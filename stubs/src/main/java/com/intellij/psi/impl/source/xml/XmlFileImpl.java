// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;

public class XmlFileImpl extends PsiFileImpl implements XmlFile {
  public XmlFileImpl(FileViewProvider viewProvider, IElementType elementType) {
    super(elementType, viewProvider);
  }

  public XmlDocument getDocument() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof XmlDocument) return (XmlDocument)child;
    }
    return null;
  }

  public FileType getFileType() {
    return getViewProvider().getVirtualFile().getFileType();
  }
}
