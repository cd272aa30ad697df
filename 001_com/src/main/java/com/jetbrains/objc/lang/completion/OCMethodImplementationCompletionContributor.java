/*
 * Offers method names while a method is being declared in an Objective-C implementation block. It
 * suggests methods of the class's type and of NSObject whose signatures the implementation does
 * not already hold. The provider builds the selector text typed before the current part and
 * collects the signatures already implemented. It then passes a filter and a receiver context to
 * doAddCompletions. That method walks the type's method members, then NSObject's, through one
 * processor that offers each selector name only once. In smart completion the filter also requires
 * a match with the declaration's own type element.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCMethodImplementationCompletionContributor extends OCCompletionContributorBase {

  /**
   * Matches the identifier token of a selector part, which is the name being typed in a method
   * declaration.
   */
  public static final ElementPattern<PsiElement> SELECTOR_PART_DECLARATION =
    PlatformPatterns.psiElement(OCTokenTypes.IDENTIFIER).withParent(OCMethodSelectorPart.class);

  public OCMethodImplementationCompletionContributor() {
    OCCompletionProvider provider = new OCCompletionProvider() {

      @Override
      protected void addCompletions(PsiElement position,
                                    PsiElement originalPosition,
                                    String prefix,
                                    @NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    CompletionResultSet result) {
        PsiElement selector = position.getParent();
        if (!(selector instanceof OCMethodSelectorPart)) return;
        OCMethod method = (OCMethod)selector.getParent();

        StringBuilder exactSelectorPrefixBuilder = new StringBuilder();
        // Concatenates the selector parts before the one under the caret and stops at that part.
        // For parts a, b, c with the caret in c, the prefix is a's part followed by b's.
        for (OCMethodSelectorPart arg : method.getParameters()) {
          if (arg == selector) break;
          exactSelectorPrefixBuilder.append(arg.getSelectorPart());
        }
        String exactSelectorPrefix = exactSelectorPrefixBuilder.toString();

        PsiElement parent = method.getParent();
        // Only declarations whose direct parent is an implementation block get suggestions; any
        // other placement returns without results.
        if (!(parent instanceof OCImplementation)) return;
        OCImplementation impl = (OCImplementation)parent;

        OCImplementationSymbol implementationSymbol = impl.getSymbol();

        OCObjectType type = impl.getType();
        if (type == null) return;

        // The first argument is true when the declaration is a class method, so class-side members
        // are looked up in that case.
        OCObjectTypeContext receiverContext = new OCObjectTypeContext(!method.isInstanceMethod(), true, type, null);

        // If the implementation has no symbol, this set stays empty and no method is excluded.
        final HashSet<String> implemented = new HashSet<String>();
        if (implementationSymbol != null) {
          implementationSymbol.processMembers((String)null, new Processor<OCMemberSymbol>() {
            @Override
            public boolean process(OCMemberSymbol symbol) {
              implemented.add(symbol.getSignature());
              // Returning true keeps the walk going over every member, so the set is complete
              // before filtering.
              return true;
            }
          });
        }

        Condition<OCMethodSymbol> condition = new Condition<OCMethodSymbol>() {
          @Override
          public boolean value(OCMethodSymbol symbol) {
            return !implemented.contains(symbol.getSignature());
          }
        };

        // The filter is narrowed only when the declaration has a type element that resolves to a
        // known type; an unknown type leaves the plain filter in place.
        if (parameters.getCompletionType() == CompletionType.SMART) {
          OCTypeElement typeElement = method.getTypeElement();
          if (typeElement != null) {
            OCFile file = method.getContainingOCFile();
            OCType expectedType = typeElement.getType().resolve(file);
            if (expectedType != OCUnknownType.INSTANCE) {
              condition = Conditions
                .and(condition,
                     new OCSmartCompletionContributor.TypeMatchingCondition<OCMethodSymbol>(
                       file, selector, expectedType, false, null));
            }
          }
        }

        addCompletionForReceiverContext(exactSelectorPrefix, parameters, result, receiverContext, condition);
      }
    };
    // One provider serves both completion kinds, and the smart-only narrowing is decided inside it
    // by the completion type.
    register(CompletionType.BASIC, SELECTOR_PART_DECLARATION, provider);
    register(CompletionType.SMART, SELECTOR_PART_DECLARATION, provider);
  }


  /**
   * Passes false for avoidNSObjectMethods, so NSObject's methods are always walked after the
   * receiver type's; the added count is discarded.
   */
  public static void addCompletionForReceiverContext(String exactSelectorPrefix,
                                                     CompletionParameters parameters,
                                                     CompletionResultSet result,
                                                     OCObjectTypeContext receiverContext,
                                                     Condition<OCMethodSymbol> condition) {
    doAddCompletions(result, exactSelectorPrefix, receiverContext, parameters, false, condition);
  }

  private static int doAddCompletions(CompletionResultSet result,
                                      String exactSelectorPrefix,
                                      OCObjectTypeContext receiverContext,
                                      CompletionParameters parameters,
                                      boolean avoidNSObjectMethods,
                                      Condition<OCMethodSymbol> condition) {
    // A one-element array lets the processor from MethodSelectorCompletionContributor raise a
    // count that this method can read and return.
    int[] addedCnt = {0};
    final Processor<OCMethodSymbol> each =
      MethodSelectorCompletionContributor.getProcessor(parameters, result, exactSelectorPrefix, receiverContext, addedCnt);
    // each selector once: a method an interface declares and its implementation defines, and those
    // of NSObject, which the superclasses reach too
    final Set<String> selectors = new HashSet<String>();
    Processor<OCMethodSymbol> processor = new Processor<OCMethodSymbol>() {
      @Override
      public boolean process(OCMethodSymbol symbol) {
        // add returns false for a name already seen, so the expression yields true, skipping the
        // symbol while the walk continues. A new name goes to each, whose result decides whether
        // to continue.
        return !selectors.add(symbol.getPresentableName()) || each.process(symbol);
      }
    };
    // The condition runs before the deduplicating processor, so a rejected symbol never claims its
    // name. A matching method with the same name found later can still be offered.
    receiverContext.getType().processMembers(OCMethodSymbol.class, new FilteringProcessor<OCMethodSymbol>(condition, processor));

    if (!avoidNSObjectMethods) {
      // NSObject methods always available
      OCType nsobject = OCReferenceType.fromText("NSObject").resolve(parameters.getOriginalFile());
      // If NSObject does not resolve to an object type in the original file, its members are
      // skipped.
      if (nsobject instanceof OCObjectType) {
        ((OCObjectType)nsobject)
          .processMembers(OCMethodSymbol.class, new FilteringProcessor<OCMethodSymbol>(condition, processor));
      }
    }
    // This is the number of items the shared processor counted while both walks ran.
    return addedCnt[0];
  }
}
