package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.symbols.OCMethodSymbol;

/**
 * Completion of method selectors.
 */
public class MethodSelectorCompletionContributor extends OCCompletionContributorBase {

  /**
   * Adds each method the receiver context takes (class methods for a class, instance methods for
   * an instance) whose selector starts with the selector parts already written, as the rest of
   * its selector: after "scaleBy:" the method "scaleBy:times:" is offered as "times:". Counts the
   * added variants in addedCnt[0].
   */
  public static Processor<OCMethodSymbol> getProcessor(CompletionParameters parameters,
                                                       final CompletionResultSet result,
                                                       final String exactSelectorPrefix,
                                                       final OCObjectTypeContext receiverContext,
                                                       final int[] addedCnt) {
    // Returns true on every symbol so all methods are visited. The count goes through the array
    // because the anonymous class cannot change a local.
    return new Processor<OCMethodSymbol>() {
      @Override
      public boolean process(OCMethodSymbol symbol) {
        String selector = symbol.getName();
        // The receiver decides the kind: a class takes only class methods, an instance only
        // instance methods.
        if (symbol.isStatic() == receiverContext.isStatic() && selector.startsWith(exactSelectorPrefix) &&
            selector.length() > exactSelectorPrefix.length()) {
          // The lookup object is the symbol, while the text inserted is only the rest of the
          // selector.
          result.addElement(LookupElementBuilder.create(symbol, selector.substring(exactSelectorPrefix.length())));
          addedCnt[0]++;
        }
        return true;
      }
    };
  }
}
