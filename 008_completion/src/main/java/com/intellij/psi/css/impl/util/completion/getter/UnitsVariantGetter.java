/*
 * Lists every CSS unit suffix as a completion variant, whatever the context: length, angle,
 * frequency and time suffixes from their lookup classes, then the percent sign.
 */
package com.intellij.psi.css.impl.util.completion.getter;

import com.intellij.codeInsight.completion.CompletionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.util.completion.AngleUserLookup;
import com.intellij.psi.css.impl.util.completion.FrequencyUserLookup;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;
import com.intellij.psi.css.impl.util.completion.TimeUserLookup;
import com.intellij.psi.filters.ContextGetter;

import java.util.ArrayList;
import java.util.List;

public class UnitsVariantGetter implements ContextGetter {
  /**
   * Wraps each suffix in a plain lookup element with no extra presentation or insert behaviour; an
   * empty varargs array adds nothing.
   */
  private static void addItems(final List<LookupElement> result, final String...items) {
    for (String item : items) {
      result.add(LookupElementBuilder.create(item));
    }
  }

  @Override
  public Object[] get(final PsiElement context, final CompletionContext completionContext) {
    final ArrayList<LookupElement> result = new ArrayList<LookupElement>();

    addItems(result, LengthUserLookup.LENGTH_SUFFIXES);
    addItems(result, AngleUserLookup.ANGLE_SUFFIXES);
    addItems(result, FrequencyUserLookup.FREQUENCY_SUFFIXES);
    addItems(result, TimeUserLookup.TIME_SUFFIXES);
    addItems(result, "%");

    // The returned array keeps the order of the calls above, so length units come first and '%'
    // comes last.
    return result.toArray(new LookupElement[result.size()]);
  }
}
