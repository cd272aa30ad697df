// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Builds the XML tree of an HTML text from HtmlLexer's tokens: tags nest until their end tag
// (which also closes the tags left open inside), void elements and "/>" tags have no content.
// In HTML, the text of a <style> element is a chameleon of the language "CSS" (its file node type), when there is one.
package com.intellij.lang.html;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.HtmlLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl;
import com.intellij.psi.impl.source.xml.XmlDocumentImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.impl.source.xml.XmlTextImpl;
import com.intellij.psi.impl.source.xml.XmlTokenImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HtmlParsing {
  private static final List<String> VOID_ELEMENTS = Arrays.asList(
    "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr");
  private final HtmlLexer myLexer = new HtmlLexer();
  private final CharSequence myText;
  private boolean myXml;

  /**
   * Runs its own HtmlLexer over the text, unlike the platform's HtmlParsing, which takes a
   * PsiBuilder and marks its tree through that builder.
   */
  public HtmlParsing(CharSequence text) {
    myText = text;
  }

  private IElementType type() {
    return myLexer.getTokenType();
  }

  private TreeElement leaf() {
    IElementType type = type();
    CharSequence text = myText.subSequence(myLexer.getTokenStart(), myLexer.getTokenEnd());
    myLexer.advance();
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    if (type == XmlTokenType.XML_COMMENT_CHARACTERS) return new PsiCommentImpl(type, text);
    return new XmlTokenImpl(type, text);
  }

  public XmlDocumentImpl parseDocument() {
    myLexer.start(myText);
    XmlDocumentImpl document = new XmlDocumentImpl();
    List<CompositeElement> stack = new ArrayList<CompositeElement>();
    stack.add(document);
    while (type() != null) {
      CompositeElement top = stack.get(stack.size() - 1);
      if (type() == XmlTokenType.XML_START_TAG_START) {
        XmlTagImpl tag = new XmlTagImpl();
        top.rawAddChildren(tag);
        // A tag stays open until its own end tag or the end of the text. Unlike the platform, no
        // tag is closed implicitly, so a second <p> or <li> opens inside the first one.
        if (parseTag(tag)) stack.add(tag);
      }
      else if (type() == XmlTokenType.XML_END_TAG_START) {
        int start = myLexer.getTokenStart();
        myLexer.advance();
        String name = type() == XmlTokenType.XML_TAG_NAME ? myText.subSequence(myLexer.getTokenStart(), myLexer.getTokenEnd()).toString() : "";
        myLexer.start(myText, start, myText.length(), 0);
        int open = stack.size() - 1;
        while (open > 0 && !((XmlTagImpl)stack.get(open)).getName().equalsIgnoreCase(name)) open--;
        // An end tag that matches no open tag is added to the current element with no error node.
        // The platform's parser reports such a closing tag as an error.
        CompositeElement owner = open > 0 ? stack.get(open) : top;
        while (type() != null && type() != XmlTokenType.XML_TAG_END) {
          owner.rawAddChildren(leaf());
          if (type() == XmlTokenType.XML_START_TAG_START || type() == XmlTokenType.XML_END_TAG_START) break;
        }
        if (type() == XmlTokenType.XML_TAG_END) owner.rawAddChildren(leaf());
        if (open > 0) stack.subList(open, stack.size()).clear();
      }
      else if (type() == XmlTokenType.XML_DATA_CHARACTERS && !myXml && top instanceof XmlTagImpl &&
               ((XmlTagImpl)top).getName().equalsIgnoreCase("style") && styleType() != null) {
        top.rawAddChildren(ASTFactory.lazy(styleType(), myText.subSequence(myLexer.getTokenStart(), myLexer.getTokenEnd())));
        myLexer.advance();
      }
      else {
        top.rawAddChildren(leaf());
      }
    }
    return document;
  }

  private static ILazyParseableElementType styleType() {
    Language css = Language.findLanguageByID("CSS");
    ParserDefinition definition = css == null ? null : LanguageParserDefinitions.INSTANCE.forLanguage(css);
    return definition == null ? null : definition.getFileNodeType();
  }

  /** Parses '<', the name and the attributes up to '>'; true when the tag has content to follow. */
  private boolean parseTag(XmlTagImpl tag) {
    tag.rawAddChildren(leaf());
    String name = "";
    if (type() == XmlTokenType.XML_TAG_NAME) {
      name = myText.subSequence(myLexer.getTokenStart(), myLexer.getTokenEnd()).toString().toLowerCase();
      tag.rawAddChildren(leaf());
    }
    while (type() != null && type() != XmlTokenType.XML_TAG_END && type() != XmlTokenType.XML_EMPTY_ELEMENT_END &&
           type() != XmlTokenType.XML_START_TAG_START && type() != XmlTokenType.XML_END_TAG_START) {
      if (type() == XmlTokenType.XML_NAME) {
        XmlAttributeImpl attribute = new XmlAttributeImpl();
        tag.rawAddChildren(attribute);
        attribute.rawAddChildren(leaf());
        if (type() == XmlTokenType.XML_EQ) {
          attribute.rawAddChildren(leaf());
          XmlAttributeValueImpl value = new XmlAttributeValueImpl();
          attribute.rawAddChildren(value);
          if (type() == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) value.rawAddChildren(leaf());
          if (type() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) value.rawAddChildren(leaf());
          if (type() == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER) value.rawAddChildren(leaf());
        }
      }
      else {
        tag.rawAddChildren(leaf());
      }
    }
    if (type() == XmlTokenType.XML_EMPTY_ELEMENT_END) {
      tag.rawAddChildren(leaf());
      return false;
    }
    if (type() == XmlTokenType.XML_TAG_END) tag.rawAddChildren(leaf());
    return !VOID_ELEMENTS.contains(name) && !name.startsWith("!");
  }

  /** The tree of an XML text: as parseDocument's, with each tag's character data in an XmlText. */
  public XmlDocumentImpl parseXmlDocument() {
    myXml = true;
    XmlDocumentImpl document = parseDocument();
    wrapTexts(document);
    return document;
  }

  private static void wrapTexts(CompositeElement element) {
    TreeElement child = element.getFirstChildNode();
    while (child != null) {
      if (child instanceof CompositeElement) wrapTexts((CompositeElement)child);
      if (!(element instanceof XmlTagImpl) || child.getElementType() != XmlTokenType.XML_DATA_CHARACTERS) {
        child = child.getTreeNext();
        continue;
      }
      TreeElement last = child;
      for (TreeElement next = child.getTreeNext(); next != null && (next.getElementType() == XmlTokenType.XML_DATA_CHARACTERS || next.getElementType() == TokenType.WHITE_SPACE); next = next.getTreeNext()) {
        if (next.getElementType() == XmlTokenType.XML_DATA_CHARACTERS) last = next;
      }
      XmlTextImpl text = new XmlTextImpl();
      element.addChild(text, child);
      TreeElement stop = last.getTreeNext();
      for (TreeElement each = child; each != stop; ) {
        TreeElement next = each.getTreeNext();
        element.removeChild(each);
        text.rawAddChildren(each);
        each = next;
      }
      child = stop;
    }
  }
}
