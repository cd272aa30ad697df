// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Providers of references by the kind of element they apply to, with a filter.
package com.intellij.psi;

import com.intellij.psi.filters.ElementFilter;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
  private final List<Object[]> myProviders = new ArrayList<Object[]>();

  public void registerReferenceProvider(Class<? extends PsiElement> elementClass, ElementFilter filter, PsiReferenceProvider provider) {
    myProviders.add(new Object[]{elementClass, filter, provider});
  }

  /** The references every provider that applies to the element gives it. */
  public PsiReference[] getReferences(PsiElement element) {
    List<PsiReference> result = new ArrayList<PsiReference>();
    for (Object[] entry : myProviders) {
      if (entry[0] instanceof com.intellij.patterns.ElementPattern) {
        if (!((com.intellij.patterns.ElementPattern<?>)entry[0]).accepts(element, new ProcessingContext())) continue;
        // Pattern and provider get separate contexts here; the platform passes the provider the
        // one the pattern filled.
        for (PsiReference reference : ((PsiReferenceProvider)entry[2]).getReferencesByElement(element, new ProcessingContext())) result.add(reference);
        continue;
      }
      if (!((Class<?>)entry[0]).isInstance(element)) continue;
      if (entry[1] != null && !((ElementFilter)entry[1]).isAcceptable(element, element)) continue;
      for (PsiReference reference : ((PsiReferenceProvider)entry[2]).getReferencesByElement(element, new ProcessingContext())) {
        result.add(reference);
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }

  public void registerReferenceProvider(com.intellij.patterns.ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
    myProviders.add(new Object[]{pattern, null, provider});
  }
}
