// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The color keys the platform shares between languages.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public class SyntaxHighlighterColors {
  public static final TextAttributesKey VALID_STRING_ESCAPE = TextAttributesKey.createTextAttributesKey("VALID_STRING_ESCAPE");
  public static final TextAttributesKey INVALID_STRING_ESCAPE = TextAttributesKey.createTextAttributesKey("INVALID_STRING_ESCAPE");
}
