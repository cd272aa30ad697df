// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Splits HTML into XML tokens: tag starts and ends, tag and attribute names, '=', attribute values
// with their quotes, whitespace, comments and text (the text of script and style elements is one
// token). The state is 1 inside a tag, 0 outside.
package com.intellij.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayList;
import java.util.List;

public class HtmlLexer extends LexerBase {
  private CharSequence myBuffer;
  private int myEnd;
  private final List<Object[]> myTokens = new ArrayList<Object[]>();
  private int myIndex;

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokens.clear();
    myIndex = 0;
    tokenize(startOffset, initialState);
  }

  public int getState() {
    // The platform lexer packs more than "inside or outside a tag" into its state, so a state
    // saved from it means something else here.
    return myIndex < myTokens.size() ? (Integer)myTokens.get(myIndex)[3] : 0;
  }

  public IElementType getTokenType() {
    return myIndex < myTokens.size() ? (IElementType)myTokens.get(myIndex)[0] : null;
  }

  public int getTokenStart() {
    return myIndex < myTokens.size() ? (Integer)myTokens.get(myIndex)[1] : myEnd;
  }

  public int getTokenEnd() {
    return myIndex < myTokens.size() ? (Integer)myTokens.get(myIndex)[2] : myEnd;
  }

  public void advance() {
    myIndex++;
  }

  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myEnd;
  }

  private void add(IElementType type, int start, int end, int state) {
    if (end > start) myTokens.add(new Object[]{type, start, end, state});
  }

  private boolean at(int i, String s) {
    if (i + s.length() > myEnd) return false;
    for (int k = 0; k < s.length(); k++) {
      if (Character.toLowerCase(myBuffer.charAt(i + k)) != s.charAt(k)) return false;
    }
    return true;
  }

  private int skipName(int i) {
    while (i < myEnd && !Character.isWhitespace(myBuffer.charAt(i)) && "<>/=\"'".indexOf(myBuffer.charAt(i)) < 0) i++;
    return i;
  }

  private void tokenize(int i, int state) {
    String rawTag = null;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      if (state == 1) {
        int start = i;
        if (Character.isWhitespace(c)) {
          while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
          add(TokenType.WHITE_SPACE, start, i, 1);
        }
        else if (c == '>' || at(i, "/>")) {
          i += c == '>' ? 1 : 2;
          add(c == '>' ? XmlTokenType.XML_TAG_END : XmlTokenType.XML_EMPTY_ELEMENT_END, start, i, 1);
          state = 0;
          if (rawTag != null && c == '>') {
            int close = indexOfIgnoreCase("</" + rawTag, i);
            int end = close < 0 ? myEnd : close;
            add(XmlTokenType.XML_DATA_CHARACTERS, i, end, 0);
            i = end;
          }
          rawTag = null;
        }
        else if (c == '=') {
          add(XmlTokenType.XML_EQ, i, ++i, 1);
        }
        else if (c == '"' || c == '\'') {
          add(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, i, ++i, 1);
          int close = i;
          while (close < myEnd && myBuffer.charAt(close) != c) close++;
          add(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, i, close, 1);
          i = close;
          if (i < myEnd) add(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, i, ++i, 1);
        }
        else {
          boolean value = !myTokens.isEmpty() && myTokens.get(myTokens.size() - 1)[0] == XmlTokenType.XML_EQ;
          i = Math.max(skipName(i), i + 1);
          add(value ? XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN : XmlTokenType.XML_NAME, start, i, 1);
        }
      }
      else if (at(i, "<!--")) {
        // This stub makes the whole comment, delimiters included, one XML_COMMENT_CHARACTERS
        // token, where the platform lexer splits off XML_COMMENT_START and XML_COMMENT_END.
        int close = indexOfIgnoreCase("-->", i + 4);
        int end = close < 0 ? myEnd : close + 3;
        add(XmlTokenType.XML_COMMENT_CHARACTERS, i, end, 0);
        i = end;
      }
      else if (c == '<' && i + 1 < myEnd && (Character.isLetter(myBuffer.charAt(i + 1)) || myBuffer.charAt(i + 1) == '/')) {
        boolean end = myBuffer.charAt(i + 1) == '/';
        add(end ? XmlTokenType.XML_END_TAG_START : XmlTokenType.XML_START_TAG_START, i, i += end ? 2 : 1, 0);
        int nameEnd = skipName(i);
        add(XmlTokenType.XML_TAG_NAME, i, nameEnd, 1);
        String name = myBuffer.subSequence(i, nameEnd).toString().toLowerCase();
        rawTag = !end && (name.equals("script") || name.equals("style")) ? name : null;
        i = nameEnd;
        state = 1;
      }
      else {
        // In this stub, doctype declarations, processing instructions and entity references end up
        // here as plain data characters, where the platform lexer gives them token types of their
        // own.
        int start = i;
        boolean white = Character.isWhitespace(c);
        while (i < myEnd && myBuffer.charAt(i) != '<' && Character.isWhitespace(myBuffer.charAt(i)) == white) i++;
        if (i == start) i++;
        add(white ? TokenType.WHITE_SPACE : XmlTokenType.XML_DATA_CHARACTERS, start, i, 0);
      }
    }
  }

  private int indexOfIgnoreCase(String s, int from) {
    for (int i = from; i + s.length() <= myEnd; i++) {
      if (at(i, s)) return i;
    }
    return -1;
  }
}
