// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.ArrayList;
import java.util.List;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  /** The keys that are not null, in order. */
  protected static TextAttributesKey[] pack(TextAttributesKey... keys) {
    List<TextAttributesKey> result = new ArrayList<TextAttributesKey>();
    for (TextAttributesKey key : keys) if (key != null) result.add(key);
    return result.toArray(new TextAttributesKey[result.size()]);
  }
}
