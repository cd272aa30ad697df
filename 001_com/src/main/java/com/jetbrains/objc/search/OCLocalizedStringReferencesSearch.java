/*
 * Finds references to an Objective-C localized string by scanning the search scope for its name as
 * a word inside string contexts, case-sensitively. Each occurrence is checked, and references from
 * literal expressions or macro calls that resolve to the searched element go to the consumer. The
 * whole scan runs in a read action, and a false from the consumer stops it.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCLocalizedString;
import com.jetbrains.objc.psi.OCMacroCall;

import org.jetbrains.annotations.NotNull;

public class OCLocalizedStringReferencesSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {

    public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters,
                           @NotNull final Processor<PsiReference> consumer) {
        // Runs doExecute under a read action so PSI can be read, and returns its Boolean as this
        // executor's result.
        return new ReadAction<Boolean>() {
            protected void run(final Result<Boolean> result) {
                result.setResult(doExecute(queryParameters, consumer));
            }
        }.execute().getResultObject();
    }

    private static Boolean doExecute(final ReferencesSearch.SearchParameters queryParameters,
                                     final Processor<PsiReference> consumer) {
        final PsiElement elementToSearch = queryParameters.getElementToSearch();
        // Other targets are not handled here; TRUE reports no early stop, so the query goes on.
        if (!(elementToSearch instanceof OCLocalizedString)) {
            return Boolean.TRUE;
        }
        final PsiSearchHelper helper = PsiSearchHelper.SERVICE.getInstance(elementToSearch.getProject());

        final String text = ((OCLocalizedString)elementToSearch).getName();
        // A null or empty name gives no word to search for, so nothing is reported.
        if (text == null || text.isEmpty()) return Boolean.TRUE;

        return helper.processElementsWithWord(
                new TextOccurenceProcessor() {
                    public boolean execute(PsiElement element, int offsetInElement) {
                        // Other element kinds keep this empty array and are skipped. A literal
                        // expression offers all its references, while a macro call offers only the
                        // one at the word's offset, which may be null.
                        PsiReference[] references = new PsiReference[0];
                        if (element instanceof OCLiteralExpression) {
                            references = element.getReferences();
                        } else if (element instanceof OCMacroCall) {
                            references = new PsiReference[]{element.findReferenceAt(offsetInElement)};
                        }
                        for (PsiReference reference : references) {
                            if (reference != null && reference.isReferenceTo(elementToSearch) && !consumer.process(reference)) {
                                return false;
                            }
                        }
                        return true;
                    }
                }, queryParameters.getEffectiveSearchScope(), text, UsageSearchContext.IN_STRINGS, true);
    }
}
