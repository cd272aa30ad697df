// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.html.HtmlParsing;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface XmlElementType {
  IElementType XML_DOCUMENT = new IElementType("XML_DOCUMENT", XMLLanguage.INSTANCE);
  IElementType XML_TAG = new IElementType("XML_TAG", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE = new IElementType("XML_ATTRIBUTE", XMLLanguage.INSTANCE);
  IElementType XML_ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", XMLLanguage.INSTANCE);
  IElementType XML_WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType XML_REAL_WHITE_SPACE = new IElementType("XML_REAL_WHITE_SPACE", XMLLanguage.INSTANCE);
  IElementType TAG_WHITE_SPACE = new IElementType("TAG_WHITE_SPACE", XMLLanguage.INSTANCE);

  /** The root of an HTML file; its text is parsed by HtmlParsing. */
  IFileElementType HTML_FILE = new IFileElementType("HTML_FILE", HTMLLanguage.INSTANCE) {
    public ASTNode parseContents(ASTNode chameleon) {
      return new HtmlParsing(chameleon.getChars()).parseDocument();
    }
  };

  IElementType XML_TEXT = new IElementType("XML_TEXT", XMLLanguage.INSTANCE);
}
