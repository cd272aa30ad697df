/*
 * Offers resource-name completion items in Objective-C code, either at a reference element or
 * inside an @"..." string literal. A single anonymous provider first picks the expression to
 * complete from the parent of the original caret element. It then asks every resource completion
 * provider known to OCResourceReferenceContributor for references on that expression, and adds
 * each reference's lookup elements to the result. The same provider is registered for basic and
 * smart completion under both patterns.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.references.OCResourceCompletionProvider;
import com.jetbrains.objc.lang.references.OCResourceReference;
import com.jetbrains.objc.lang.references.OCResourceReferenceContributor;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCReferenceElement;

import org.jetbrains.annotations.NotNull;

public class OCResourceCompletionContributor extends OCCompletionContributorBase {

  public OCResourceCompletionContributor() {
    OCCompletionProvider provider = new OCCompletionProvider() {
      @Override
      protected void addCompletions(PsiElement position, PsiElement originalPosition, String prefix,
                                    @NotNull CompletionParameters parameters, ProcessingContext context, CompletionResultSet result) {
        // The parent of the element in the original file decides the case; any other parent leaves
        // expression null, and nothing is added.
        PsiElement element = originalPosition.getParent();
        final PsiElement expression;
        final String customPrefix;
        if (element instanceof OCReferenceElement) {
          // For a reference element the surrounding expression is queried and the result set keeps
          // its own prefix matcher.
          expression = element.getParent();
          customPrefix = null;
        } else if (element instanceof OCLiteralExpression && ((OCLiteralExpression)element).getTextWithMacros().startsWith("@\"")) {
          // Example: a literal starting at offset 100 with text @"ima and the caret at 105 gives
          // substring(2, 5) = "ima"; a caret at or before offset 100 leaves the prefix null.
          expression = element;
          // text typed inside the string literal after the leading @"
          customPrefix = parameters.getOffset() > element.getTextOffset()? ((OCLiteralExpression)element).getTextWithMacros().substring(2, parameters.getOffset() - element.getTextOffset()) : null;
        } else {
          expression = null;
          customPrefix = null;
        }
        if (expression != null) {
          OCResourceReferenceContributor.processReferenceProviders(new Processor<OCResourceCompletionProvider>() {
            @Override
            public boolean process(OCResourceCompletionProvider provider) {
              // a literal passed to a macro (NSLocalizedString) refers through the message its expansion sends
              OCMacroCall call = PsiTreeUtil.getParentOfType(expression, OCMacroCall.class);
              // When the enclosing macro call yields a reference, only that reference is used;
              // otherwise the element-based references are used.
              PsiReference byCall = call == null ? null : provider.getReferenceByCall(call, expression);
              for (PsiReference reference : byCall != null ? new PsiReference[]{byCall} : provider.getReferencesByElement(expression, new ProcessingContext())) {
                // Each reference is cast to OCResourceReference, and the flag passed is true only
                // when no custom prefix was computed.
                for (LookupElement variant : ((OCResourceReference)reference).getLookupElements(customPrefix == null)) {
                  (customPrefix != null? result.withPrefixMatcher(customPrefix) : result).addElement(variant);
                }
              }
              // Returning true lets the remaining providers run as well, so variants from all of
              // them are merged.
              return true;
            }
          });
        }
      }
    };
    // The four registrations share one provider, so basic and smart completion yield the same
    // items.
    register(CompletionType.BASIC, OCCompletionPatterns.REFERENCE_ELEMENT, provider);
    register(CompletionType.BASIC, OCCompletionPatterns.LITERAL_EXPRESSION, provider);
    register(CompletionType.SMART, OCCompletionPatterns.REFERENCE_ELEMENT, provider);
    register(CompletionType.SMART, OCCompletionPatterns.LITERAL_EXPRESSION, provider);
  }
}
