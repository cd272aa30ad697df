// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.html;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlFile;

/**
 * Its document is the first XmlDocument child; its file type is always HTML.
 */
public class HtmlFileImpl extends PsiFileImpl implements XmlFile {
  public HtmlFileImpl(FileViewProvider viewProvider) {
    super(XmlElementType.HTML_FILE, viewProvider);
  }

  public XmlDocument getDocument() {
    return PsiTreeUtil.getChildOfType(this, XmlDocument.class);
  }

  public FileType getFileType() {
    return HtmlFileType.INSTANCE;
  }
}
