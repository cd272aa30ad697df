// Stand-in for the IDE platform's class of this name: a weigher of completion variants, registered
// as <weigher key="completion">; the variants with the greater weights come first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

public abstract class CompletionWeigher {
  /** The element's weight, or null when this weigher has none for it. */
  public abstract Comparable weigh(@NotNull LookupElement element, @NotNull CompletionLocation location);
}
