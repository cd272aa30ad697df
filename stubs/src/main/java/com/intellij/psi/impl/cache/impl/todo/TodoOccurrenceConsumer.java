// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.cache.impl.todo;

import com.intellij.psi.impl.cache.impl.BaseFilterLexer;

public class TodoOccurrenceConsumer implements BaseFilterLexer.OccurrenceConsumer {
  private int myCount;

  public void addOccurrence(CharSequence text, int start, int end, int occurrenceMask) {
  }

  /**
   * The pattern is ignored and all items share one count; the platform counts each pattern apart.
   */
  public void incTodoOccurrence(String pattern) {
    myCount++;
  }

  public int getOccurrenceCount() {
    return myCount;
  }
}
