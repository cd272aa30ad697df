/*
 * Registers a completion character filter for CSS. While a completion popup is open over a CSS
 * element, identifier characters and hyphens extend the typed prefix. A colon typed after a fully
 * written string item closes the popup. Every other case, and any element that is not CSS, returns
 * null so other filters decide.
 */
package com.intellij.psi.css;

import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public class CssCharFilter extends CharFilter {
  @Nullable
  public Result acceptChar(char c, final int prefixLength, final Lookup lookup) {
    // Only lookups opened for code completion are handled.
    if (!lookup.isCompletion()) {
      return null;
    }

    PsiElement element = lookup.getPsiElement();

    // The language is compared by identity with the registered CSS language instance.
    if (element == null ||
      element.getLanguage() != Language.findInstance(CSSLanguage.class)
      ) {
      return null;
    }

    // Covers letters, digits, underscore and dollar, plus the hyphen so that vendor names such as
    // -moz-box-sizing stay one prefix.
    if (Character.isJavaIdentifierPart(c) || c == '-') { // for -moz-box-sizing
      return Result.ADD_TO_PREFIX;
    }

    final LookupElement item = lookup.getCurrentItem();

    if (c == ':' && item != null) {
      final Object object = item.getObject();
      if (object instanceof String) {
        final int lookupStart = ( (LookupImpl)lookup).getLookupStart();
        final String lookupString = object.toString();

        // For example, typing "color" with the item "color" selected and then ':' hides the popup
        // rather than extending the prefix.
        if (lookupStart >= 0 && lookupString != null && lookupString.equals(lookup.itemPattern(item))) {
          return Result.HIDE_LOOKUP;
        }
      }
    }

    return null;
  }


}
