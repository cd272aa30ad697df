// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public interface InsertHandler<T extends LookupElement> {
  void handleInsert(InsertionContext context, T item);
}
