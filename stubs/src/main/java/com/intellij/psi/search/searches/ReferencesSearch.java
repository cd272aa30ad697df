// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The references to an element in the project: each occurrence of its name in code whose
// reference resolves to it, and what the searchers the descriptor registers
// (<referencesSearch implementation>) find; a reference found twice is given once.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform, which hands references over as they are found, this collects them all
 * first, so a consumer that returns false only stops the handing out, not the search.
 */
public class ReferencesSearch {
  @SuppressWarnings("unchecked")
  public static Query<PsiReference> search(final PsiElement element) {
    return new Query<PsiReference>() {
      public boolean forEach(Processor<PsiReference> consumer) {
        final List<PsiReference> found = new ArrayList<PsiReference>();
        String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
        if (name == null) return true;
        // Only project files are searched, where the platform's one-argument search starts from
        // all scope, libraries included.
        PsiSearchHelper.SERVICE.getInstance(element.getProject()).processElementsWithWord(new TextOccurenceProcessor() {
          public boolean execute(PsiElement occurrence, int offsetInElement) {
            for (PsiReference reference : occurrence.getReferences()) {
              if (reference.isReferenceTo(element)) add(found, reference);
            }
            return true;
          }
        }, GlobalSearchScope.projectScope(element.getProject()), name, (short)(UsageSearchContext.IN_CODE | UsageSearchContext.IN_FOREIGN_LANGUAGES), true);
        SearchParameters parameters = new SearchParameters(element, GlobalSearchScope.projectScope(element.getProject()), false);
        for (org.w3c.dom.Element each : com.intellij.idea.PluginDescriptor.getInstance().getExtensions("com.intellij.referencesSearch")) {
          ((QueryExecutor<PsiReference, SearchParameters>)com.intellij.idea.PluginDescriptor.instantiate(each.getAttribute("implementation"))).execute(parameters, new Processor<PsiReference>() {
            public boolean process(PsiReference reference) {
              add(found, reference);
              return true;
            }
          });
        }
        for (PsiReference reference : found) {
          if (!consumer.process(reference)) return false;
        }
        return true;
      }
    };
  }

  /** Adds the reference unless one of the same element and range is there. */
  private static void add(List<PsiReference> found, PsiReference reference) {
    for (PsiReference each : found) {
      if (each.getElement() == reference.getElement() && each.getRangeInElement().equals(reference.getRangeInElement())) return;
    }
    found.add(reference);
  }

  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final com.intellij.psi.search.SearchScope myScope;
    private final boolean myIgnoreAccessScope;

    public SearchParameters(PsiElement elementToSearch, com.intellij.psi.search.SearchScope scope, boolean ignoreAccessScope) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
    }

    public PsiElement getElementToSearch() {
      return myElementToSearch;
    }

    /**
     * Returns the scope as given; the platform intersects it with the element's use scope unless
     * access scope is ignored.
     */
    public com.intellij.psi.search.SearchScope getEffectiveSearchScope() {
      return myScope;
    }

    public com.intellij.psi.search.SearchScope getScope() {
      return myScope;
    }

    public boolean isIgnoreAccessScope() {
      return myIgnoreAccessScope;
    }
  }

  /** The references in the files of the scope. */
  public static Query<PsiReference> search(final PsiElement element, final GlobalSearchScope scope) {
    return new Query<PsiReference>() {
      public boolean forEach(final Processor<PsiReference> consumer) {
        return search(element).forEach(new Processor<PsiReference>() {
          public boolean process(PsiReference reference) {
            PsiFile file = reference.getElement().getContainingFile();
            return file == null || !scope.contains(file.getVirtualFile()) || consumer.process(reference);
          }
        });
      }
    };
  }
}
