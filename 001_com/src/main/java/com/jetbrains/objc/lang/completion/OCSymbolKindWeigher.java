/*
 * Ranks completion items. An Objective-C symbol weighs its priority times 1000 minus its kind
 * ordinal, so priority dominates, and within one priority a lower ordinal ranks higher. Strings
 * ending in .xib" get -1, other strings get a fixed weight, and anything else gets null.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionWeigher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

public class OCSymbolKindWeigher extends CompletionWeigher {

  @Override
  public Comparable weigh(@NotNull LookupElement element, @NotNull CompletionLocation location) {
    Object item = element.getObject();
    if (item instanceof OCSymbol) {
      OCCompletionPriority priority = OCCompletionPriority.getPriority((OCSymbol) item);
      // Example: a priority value of 2 with a kind ordinal of 3 weighs 2000 - 3 = 1997.
      return priority.getValue() * 1000.0f - ((OCSymbol)item).getKind().ordinal();
    }
    if (item instanceof String && item.toString().endsWith(".xib\"")) {
      return -1.0f;
    }
    if (item instanceof String) {
      // plain strings rank just above local variables of normal priority
      return (float)(OCCompletionPriority.NORMAL_PRIORITY.getValue() * 1000.0f - OCSymbolKind.LOCAL_VARIABLE.ordinal() + 0.5);
    }
    // Items that are neither symbols nor strings get no weight from this weigher.
    return null;
  }
}
