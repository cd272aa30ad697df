package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolGroupContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Collects the symbols a processor is given that the group context takes, each name once, and on
 * finish() adds them to the result as lookup elements of the symbols. In smart completion only
 * the symbols of the expected type are taken.
 */
public class OCSymbolsToLookupConverter implements Processor<OCSymbol> {
  private final OCSymbolGroupContext myContext;
  private final Set<String> myAlreadyDefined;
  private final CompletionResultSet myResult;
  @Nullable private final OCSmartCompletionContributor.TypeMatchingCondition<OCSymbol> myTypeCondition;
  private final List<OCSymbol> mySymbols = new ArrayList<OCSymbol>();

  public OCSymbolsToLookupConverter(OCSymbolGroupContext context, Set<String> alreadyDefined, CompletionResultSet result,
                                    boolean smart, PsiElement place, @Nullable OCType expectedType) {
    myContext = context;
    myAlreadyDefined = alreadyDefined;
    myResult = result;
    // Without smart completion, or without an expected type, there is no type filter. The place's
    // original file is cast to OCFile, so smart completion needs one.
    myTypeCondition = smart && expectedType != null
                      ? new OCSmartCompletionContributor.TypeMatchingCondition<OCSymbol>((OCFile)place.getContainingFile().getOriginalFile(), place, expectedType, false, null)
                      : null;
  }

  @Override
  public boolean process(OCSymbol symbol) {
    // The name is added to alreadyDefined only after the kind and type checks pass, so a refused
    // symbol does not hide a later one of the same name.
    if (myContext.accepts(symbol) && (myTypeCondition == null || myTypeCondition.value(symbol)) && myAlreadyDefined.add(symbol.getName())) {
      mySymbols.add(symbol);
    }
    // This always returns true, so the processing never stops early.
    return true;
  }

  public void finish() {
    // Variants reach the result only here, so symbols collected without a call to finish() are
    // lost.
    for (OCSymbol symbol : mySymbols) myResult.addElement(LookupElementBuilder.create(symbol, symbol.getName()));
  }
}
