/*
 * Supplies the to-do index with the CSS filter lexer, which counts to-do items found in CSS
 * comments.
 */
package com.intellij.psi.css;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer;
import com.intellij.psi.impl.cache.impl.todo.TodoOccurrenceConsumer;

public class CssTodoIndexer extends LexerBasedTodoIndexer {

  protected Lexer createLexer(final TodoOccurrenceConsumer consumer) {
    return new CssFilterLexer(consumer);
  }

}
