// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Counts the to-do items of a file with the language's filter lexer.
package com.intellij.psi.impl.cache.impl.todo;

import com.intellij.lexer.Lexer;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileContent;

import java.util.Collections;
import java.util.Map;

public abstract class LexerBasedTodoIndexer implements DataIndexer<String, Integer, FileContent> {
  protected abstract Lexer createLexer(TodoOccurrenceConsumer consumer);

  public Map<String, Integer> map(FileContent inputData) {
    TodoOccurrenceConsumer consumer = new TodoOccurrenceConsumer();
    Lexer lexer = createLexer(consumer);
    lexer.start(inputData.getContentAsText());
    while (lexer.getTokenType() != null) lexer.advance();
    return Collections.singletonMap("TODO", consumer.getOccurrenceCount());
  }
}
