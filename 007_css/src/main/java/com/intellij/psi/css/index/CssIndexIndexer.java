/*
 * Scans CSS, HTML or XHTML text with a whitespace-filtered highlighting lexer and reports index
 * entries through the callback, each as a start offset, a kind byte and a string. One pass in
 * indexCss tracks whether the current token lies inside a declaration block and hands each token
 * it reaches to index. Outside blocks, hash tokens become IDs (kind 0) and names after a period
 * become style classes (kind 1). Inside blocks, hex and rgb() colors become six hex digits (kinds
 * 2 and 3). The helpers advance the shared lexer themselves, so the loop resumes after whatever
 * they consumed.
 */
package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xhtml.XHTMLLanguage;
import com.intellij.lexer.FilterLexer;
import com.intellij.lexer.HtmlHighlightingLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.XHtmlHighlightingLexer;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Indexes following HTML/XML elements:
 * <ul>
 * <li/> ID
 * <li/> style classes
 * <li/> color values
 * </ul>
 */
public class CssIndexIndexer extends CssIndexProvider {

  /**
   * Only these languages produce entries; indexValues does nothing for any other language.
   */
  public @NotNull Language[] getSupportedLanguages() {
    return new Language[]{
      CssFileType.INSTANCE.getLanguage(),
      HTMLLanguage.INSTANCE,
      XHTMLLanguage.INSTANCE
    };
  }

  /**
   * CSS starts outside any block, while HTML and XHTML start in block mode until a style tag
   * switches to selector mode. Dropping whitespace tokens puts a period directly before its
   * identifier and an rgb function token directly before its parenthesis, which index and
   * indexColorValue rely on.
   */
  public void indexValues(@NotNull Language language, @NotNull final CharSequence input, @NotNull final CssIndexCallback callback) {
    if (language == CssFileType.INSTANCE.getLanguage()) {
      Lexer originalLexer = new CssHighlighterLexer();
      Lexer lexer = new FilterLexer(originalLexer, new FilterLexer.Filter() {
        public boolean reject(IElementType type) {
          return XmlElementType.XML_WHITE_SPACE == type || XmlElementType.XML_REAL_WHITE_SPACE == type;
        }
      });
      lexer.start(input);
      indexCss(input, callback, lexer, false);
    }
    if (language == HTMLLanguage.INSTANCE || language == XHTMLLanguage.INSTANCE) {
      Lexer originalLexer;
      if (language == HTMLLanguage.INSTANCE)
        originalLexer = new HtmlHighlightingLexer();
      else
        originalLexer = new XHtmlHighlightingLexer();
      Lexer lexer = new FilterLexer(originalLexer, new FilterLexer.Filter() {
        public boolean reject(IElementType type) {
          return XmlElementType.XML_WHITE_SPACE == type || XmlElementType.XML_REAL_WHITE_SPACE == type || XmlElementType.TAG_WHITE_SPACE == type;
        }
      });
      lexer.start(input);
      indexCss(input, callback, lexer, true);
    }
  }

  private static void indexCss(CharSequence input, CssIndexCallback callback, Lexer lexer, boolean blockInitial) {
    IElementType tokenType = lexer.getTokenType();
    boolean block = blockInitial;
    boolean media = false;
    boolean mediaBlock = false;
    while (tokenType != null) {
      if (XmlTokenType.XML_TAG_NAME == tokenType) {
        CharSequence name = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
        // After a style tag the embedded selectors are indexed; after a body tag, block mode
        // returns and only colors are reported.
        if ("style".equalsIgnoreCase(name.toString())) {
          block = false;
        } else if ("body".equalsIgnoreCase(name.toString())) {
          block = true;
        }
      }
      if (tokenType == CssElementTypes.CSS_KEYWORD) {
        CharSequence value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
        if ("@media".equalsIgnoreCase(value.toString())) {
          media = true;
        }
      }
      if (tokenType == CssElementTypes.CSS_LBRACE) {
        if (media) {
          mediaBlock = true;
          media = false;
        } else {
          block = true;
        }
      }
      if (tokenType == CssElementTypes.CSS_RBRACE) {
        if (block) {
          block = false;
        } else if (mediaBlock) {
          mediaBlock = false;
        }
      }

      index(lexer, block, input, mediaBlock, callback);
      lexer.advance();
      tokenType = lexer.getTokenType();
    }
  }

  private static void index(Lexer lexer, boolean block, CharSequence input, boolean mediaBlock, CssIndexCallback callback) {
    if (block) {
      indexColorValue(lexer, input, callback);
    } else {
      IElementType tokenType = lexer.getTokenType();
      CharSequence value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
      // ID
      if (tokenType == CssElementTypes.CSS_HASH && value.length() > 1) {
        // The offset is the hash token's start while the value drops the leading '#', so "#main"
        // gives "main".
        callback.index(lexer.getTokenStart(), (byte) 0, value.subSequence(1, value.length()).toString());
      }
      // Style Class
      if (tokenType == CssElementTypes.CSS_PERIOD) {
        // The identifier is consumed here, so indexCss's state checks never see it; the reported
        // offset is the identifier's, not the period's.
        lexer.advance();
        tokenType = lexer.getTokenType();
        if (CssElementTypes.CSS_IDENT == tokenType || CssElementTypes.CSS_TAG_NAME == tokenType) {
          value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
          callback.index(lexer.getTokenStart(), (byte) 1, value.toString());
        }
      }
    }
  }

  @SuppressWarnings({"UnusedDeclaration"})
  private static void indexColorValue(Lexer lexer, CharSequence input, CssIndexCallback callback) {
    IElementType tokenType = lexer.getTokenType();
    CharSequence value = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
    // Indexing Hex Values colors
    if (tokenType == CssElementTypes.CSS_HASH && value.length() > 1) {
      // A three-digit shorthand is expanded by doubling each digit, "#abc" becoming "aabbcc"; only
      // six-digit results are reported, so "#abcd" or "#ab" yield nothing.
      String hex_value = value.subSequence(1, value.length()).toString();
      if (hex_value.length() == 3) {
        StringBuffer v = new StringBuffer();
        for (int i = 0; i < hex_value.length(); ++i) {
          v.append(hex_value.charAt(i)).append(hex_value.charAt(i));
        }
        hex_value = v.toString();
      }
      if (hex_value.length() == 6) {
        callback.index(lexer.getTokenStart(), (byte) 2, hex_value);
      }
    }
    // Indexing RGB colors
    if (tokenType == CssElementTypes.CSS_FUNCTION_TOKEN) {
      // this is a start of the function, so we need to store position of it in indexes
      int functionOffset = lexer.getTokenStart();
      // The function token's text is compared as the bare name, ignoring case, and an opening
      // parenthesis must follow before components are read.
      if ("rgb".equalsIgnoreCase(value.toString())) {
        lexer.advance();
        tokenType = lexer.getTokenType();
        if (CssElementTypes.CSS_LPAREN == tokenType) {
          lexer.advance();
          String rgb_hex = extractColorComponent(lexer, input);
          if (rgb_hex != null) {
            callback.index(functionOffset, (byte) 3, rgb_hex);
          }
        }
      }
    }
  }

  /**
   * Reads comma-separated integer components recursively, turning each into at least two hex
   * digits and concatenating them; any non-integer component makes the whole result null. For
   * "rgb(255, 0, 50%)" it returns "ff" + "00" + "7f".
   */
  @SuppressWarnings({"UnusedDeclaration"})
  @Nullable
  private static String extractColorComponent(Lexer lexer, CharSequence input) {
    IElementType tokenType = lexer.getTokenType();
    // Skipping a leading comma lets the recursive call start on the separator left by the previous
    // component.
    if(CssElementTypes.CSS_COMMA == tokenType) {
      lexer.advance();
      tokenType = lexer.getTokenType();
    }
    if (CssElementTypes.CSS_NUMBER == tokenType) {
      // extracting number
      CharSequence number = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
      int color_value = 0;
      try {
        color_value = Integer.valueOf(number.toString());
      } catch (NumberFormatException e) {
        return null;
      }
      // moving to next
      lexer.advance();
      tokenType = lexer.getTokenType();
      // A percentage is scaled to 0-255 and truncated: 50% gives 50/100*255 = 127.5, stored as
      // 127, which is "7f".
      if(CssElementTypes.CSS_PERCENT == tokenType) {
        // this is percent value
        color_value = (int)(((float)color_value / 100)*255);
        // moving forward
        lexer.advance();
        tokenType = lexer.getTokenType();
      }
      // let's convert integer to hex
      String hex_number = Integer.toHexString(color_value);
      StringBuffer result = new StringBuffer();
      // One-digit hex values are zero-padded, so 0 becomes "00" and 10 becomes "0a".
      if(hex_number.length() < 2) {
        result.append('0');
      }
      result.append(hex_number);
      // If a later component fails, control reaches the final return null and the whole color is
      // dropped.
      if (CssElementTypes.CSS_COMMA == tokenType) {  // value is incomplete, it has another components
        String next_components = extractColorComponent(lexer, input);
        if (next_components != null)
          return result.toString()+next_components;
      }
      else
        return result.toString();
    }
    return null;
  }
}
