/*
 * Indexes CSS text by walking CssLexer tokens one at a time. Comment tokens are counted for to-do
 * items. Identifier and hash tokens are recorded as code words, and string and url tokens as
 * foreign-language words. The id and to-do indexers both build this lexer with their consumer.
 */
package com.intellij.psi.css;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.tree.IElementType;

final class CssFilterLexer extends BaseFilterLexer {
  public CssFilterLexer(final OccurrenceConsumer table) {
    super(new CssLexer(), table);
  }

  public void advance() {
    final IElementType token = getDelegate().getTokenType();

    if (token == CssElementTypes.CSS_COMMENT) {
      // Other token types are passed over without being recorded.
      advanceTodoItemCountsInToken();
    }
    else if (token == CssElementTypes.CSS_IDENT || token == CssElementTypes.CSS_HASH) {
      scanWordsInToken(UsageSearchContext.IN_CODE,false, false);
    }
    else if (token == CssElementTypes.CSS_STRING_TOKEN || token == CssElementTypes.CSS_URL) {
      scanWordsInToken(UsageSearchContext.IN_FOREIGN_LANGUAGES,true, false);
    }
    // The delegate moves on only after the current token has been scanned, because the scans read
    // that token.
    getDelegate().advance();
  }
}
