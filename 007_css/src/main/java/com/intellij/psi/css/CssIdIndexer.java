/*
 * Supplies the word (id) index with the CSS filter lexer, which feeds found words to the given
 * consumer.
 */
package com.intellij.psi.css;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.psi.impl.cache.impl.id.LexerBasedIdIndexer;

public class CssIdIndexer extends LexerBasedIdIndexer {

  protected Lexer createLexer(final BaseFilterLexer.OccurrenceConsumer consumer) {
    return new CssFilterLexer(consumer);
  }

}
