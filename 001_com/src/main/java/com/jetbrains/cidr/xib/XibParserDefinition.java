package com.jetbrains.cidr.xib;

import com.intellij.lang.xml.XMLParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

/**
 * XIB and storyboard files parse as XML into a XibFile.
 */
public class XibParserDefinition extends XMLParserDefinition {
  /**
   * Only the file class differs; lexing and parsing stay those of XML.
   */
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new XibFile(viewProvider);
  }
}
