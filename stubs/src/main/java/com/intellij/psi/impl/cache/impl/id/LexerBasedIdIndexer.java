// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The words of a file, each with the contexts (code, comments, strings ...) it occurs in, found
// with the language's filter lexer.
package com.intellij.psi.impl.cache.impl.id;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileContent;

import java.util.HashMap;
import java.util.Map;

public abstract class LexerBasedIdIndexer implements DataIndexer<String, Integer, FileContent> {
  protected abstract Lexer createLexer(BaseFilterLexer.OccurrenceConsumer consumer);

  public Map<String, Integer> map(FileContent inputData) {
    final Map<String, Integer> result = new HashMap<String, Integer>();
    Lexer lexer = createLexer(new BaseFilterLexer.OccurrenceConsumer() {
      public void addOccurrence(CharSequence text, int start, int end, int occurrenceMask) {
        String word = text.subSequence(start, end).toString();
        Integer mask = result.get(word);
        result.put(word, (mask == null ? 0 : mask) | occurrenceMask);
      }

      public void incTodoOccurrence(String pattern) {
      }
    });
    lexer.start(inputData.getContentAsText());
    while (lexer.getTokenType() != null) lexer.advance();
    return result;
  }
}
