package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.openapi.editor.colors.TextAttributesKey;

/**
 * The highlighter of the ECMAScript 4 dialect: JavaScript's, with the metadata attributes.
 */
public class ECMAL4Highlighter extends JSHighlighter {
  /**
   * This key is added to JavaScript's keys; lexing and token colours come unchanged from
   * JSHighlighter.
   */
  public static final TextAttributesKey ECMAL4_METADATA = TextAttributesKey.createTextAttributesKey("ECMAL4.METADATA");

  public ECMAL4Highlighter(DialectOptionHolder options) {
    super(options);
  }
}
