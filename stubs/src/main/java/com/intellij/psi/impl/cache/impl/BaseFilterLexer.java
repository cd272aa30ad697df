// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A lexer that, while it runs, tells a consumer the words of the tokens and the to-do items in
// comments.
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFilterLexer extends DelegateLexer {
  private static final Pattern WORD = Pattern.compile("[\\w-]+");
  private static final Pattern TODO = Pattern.compile("\\bTODO\\b", Pattern.CASE_INSENSITIVE);
  protected final OccurrenceConsumer myOccurrenceConsumer;

  public interface OccurrenceConsumer {
    void addOccurrence(CharSequence text, int start, int end, int occurrenceMask);

    void incTodoOccurrence(String pattern);
  }

  protected BaseFilterLexer(Lexer originalLexer, OccurrenceConsumer occurrenceConsumer) {
    super(originalLexer);
    myOccurrenceConsumer = occurrenceConsumer;
  }

  public abstract void advance();

  /**
   * This stub ignores both flags, which the platform uses when splitting a token into words.
   */
  protected final void scanWordsInToken(int occurrenceMask, boolean mayHaveFileRefs, boolean mayHaveEscapes) {
    CharSequence text = getBufferSequence();
    Matcher matcher = WORD.matcher(text.subSequence(getTokenStart(), getTokenEnd()));
    while (matcher.find()) {
      myOccurrenceConsumer.addOccurrence(text, getTokenStart() + matcher.start(), getTokenStart() + matcher.end(), occurrenceMask);
    }
  }

  protected final void advanceTodoItemCountsInToken() {
    Matcher matcher = TODO.matcher(getBufferSequence().subSequence(getTokenStart(), getTokenEnd()));
    while (matcher.find()) myOccurrenceConsumer.incTodoOccurrence("TODO");
  }
}
