package com.jetbrains.objc;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.jetbrains.objc.lang.completion.OCSymbolKindWeigher;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The order of the completion variants: the weigher's rules for plain names, nib names and other
 * objects.
 */
public class OCCompletionRulesTest {
  /**
   * The weights are raw Comparable, so compareTo is an unchecked call.
   */
  @SuppressWarnings("unchecked")
  @Test
  public void nibNamesSinkBelowOtherNamesAndOtherObjectsHaveNoWeight() {
    OCSymbolKindWeigher weigher = new OCSymbolKindWeigher();
    Comparable name = weigher.weigh(LookupElementBuilder.create("star"), null);
    Comparable nib = weigher.weigh(LookupElementBuilder.create("\"Main.xib\""), null);
    // A plain name weighs more than a quoted nib name.
    assertTrue(name.compareTo(nib) > 0);
    // A lookup object that is not a string gets no weight.
    assertNull(weigher.weigh(LookupElementBuilder.create(new Object(), "other"), null));
  }
}
