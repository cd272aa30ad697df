/*
 * Offers completions for an identifier whose parent is an OCQualifiedDesignator, drawing the
 * suggestions from the fields of the designator's parent type when that type is a struct. The
 * constructor registers the same kind of provider for basic and smart completion. The provider
 * resolves the parent type, passes the struct's fields through an OCSymbolsToLookupConverter that
 * writes into the result set, and then calls finish on the converter.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCQualifiedDesignator;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbolGroupContext;
import com.jetbrains.objc.symbols.OCSymbolReference;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCQualifiedDesignatorCompletionContributor extends OCCompletionContributorBase {
  /**
   * Matches only identifier tokens whose direct parent is an OCQualifiedDesignator; both
   * registrations below use it.
   */
  public static final PsiElementPattern.Capture<PsiElement> IDENTIFIER_IN_QUALIFIED_DESIGNATOR =
    PlatformPatterns.psiElement(OCTokenTypes.IDENTIFIER).withParent(OCQualifiedDesignator.class);

  public OCQualifiedDesignatorCompletionContributor() {
    // Each completion type gets its own provider instance, but both run identical logic, so basic
    // and smart completion give the same suggestions.
    register(CompletionType.BASIC, IDENTIFIER_IN_QUALIFIED_DESIGNATOR, new InnerCompletionProvider());
    register(CompletionType.SMART, IDENTIFIER_IN_QUALIFIED_DESIGNATOR, new InnerCompletionProvider());
  }

  private static class InnerCompletionProvider extends OCCompletionProvider {
    protected void addCompletions(final PsiElement position,
                                  final PsiElement originalPosition,
                                  final String prefix,
                                  @NotNull final CompletionParameters parameters,
                                  final ProcessingContext context,
                                  final CompletionResultSet resultSet) {
      final PsiElement element = parameters.getPosition().getParent();
      // getOriginalFile gives the file the completion copy was made from, and that file keys the
      // memoization passed to processFields.
      final OCFile file = (OCFile)element.getContainingFile().getOriginalFile();
      // The parent is re-checked here, so any other parent yields no suggestions rather than
      // failing the cast.
      if (element instanceof OCQualifiedDesignator) {
        OCType type = ((OCQualifiedDesignator)element).getParentType();
        // A null or non-struct parent type adds nothing to the result set.
        if (type instanceof OCStructType) {
          // Starts empty and is handed to the converter; nothing here fills it beforehand.
          final Set<String> alreadyDefined = new HashSet<String>();
          final OCSymbolsToLookupConverter converter =
            new OCSymbolsToLookupConverter(OCSymbolGroupContext.STRUCT_FIELD_CONTEXT, alreadyDefined, resultSet, false, element, null);
          ((OCStructType)type).processFields(null, converter, new OCSymbolReference.Memoization(file));
          // Called once, after processFields returns.
          converter.finish();
        }
      }
    }
  }
}
