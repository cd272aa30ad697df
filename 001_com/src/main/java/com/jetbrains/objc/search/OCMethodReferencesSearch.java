/*
 * Finds the references to an Objective-C method for the reference search. execute runs doExecute
 * inside a read action. doExecute takes the first selector part, minus any trailing colon, as the
 * word to look up in code. Each occurrence of that word goes to an occurrence processor that
 * compares the occurrence's selector with the method's full selector. When the selector also
 * yields a getter name, a second pass runs in setter mode and matches property accesses that are
 * being assigned to. A reference is reported when it resolves to the method, or when its receiver
 * type fits the method's class under the rule chosen by the potential-calls flag.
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
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCPropertyAttribute;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCSelectorExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCMethodReferencesSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  /**
   * Chooses how receiver types are compared; the default constructor leaves it false.
   */
  private final boolean myFindAllPotentialCalls;

  public OCMethodReferencesSearch() {
    this(false);
  }
  
  public OCMethodReferencesSearch(boolean findPotentialAllPotentialCalls) {
    myFindAllPotentialCalls = findPotentialAllPotentialCalls;
  }

  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<PsiReference> consumer) {
    // The Boolean result of doExecute is passed back; false means the consumer asked the search to
    // stop.
    return new ReadAction<Boolean>() {
      @Override
      protected void run(@NotNull Result<Boolean> result) {
        result.setResult(doExecute(queryParameters, consumer));
      }
    }.execute().getResultObject();
  }

  private Boolean doExecute(ReferencesSearch.SearchParameters queryParameters, Processor<PsiReference> consumer) {
    PsiElement element = queryParameters.getElementToSearch();
    // Returning true lets the search go on with other element kinds untouched.
    if (!(element instanceof OCMethod)) return true;
    OCMethod method = (OCMethod)element;
    List<OCMethodSelectorPart> parts = method.getParameters();
    String methodSelector = method.getSelector();
    PsiSearchHelper helper = PsiSearchHelper.SERVICE.getInstance(element.getProject());
    if (parts.isEmpty()) return true;
    String firstSelector = parts.get(0).getSelectorPart();
    if (firstSelector == null) return true;
    // For a first part "setValue:" the word is "setValue"; a part without a colon, such as
    // "count", is used as it stands.
    String searchWord = firstSelector.endsWith(":") ? firstSelector.substring(0, firstSelector.length() - 1) : firstSelector;
    if (searchWord.isEmpty()) return true;
    // If the consumer stops during this pass, false is returned at once and the getter pass never
    // runs.
    if (!helper.processElementsWithWord(new MyOccurenceProcessor(method, methodSelector, consumer, false, myFindAllPotentialCalls), queryParameters.getEffectiveSearchScope(), searchWord, UsageSearchContext.IN_CODE, true)) return false;
    // The getter pass compares occurrences against getterName instead of the full selector, and
    // only assignment targets pass its filter.
    String getterName = OCCodeInsightUtil.getGetterFromSetter(methodSelector);
    if (getterName != null && !getterName.isEmpty()) {
      if (!helper.processElementsWithWord(new MyOccurenceProcessor(method, getterName, consumer, true, myFindAllPotentialCalls), queryParameters.getEffectiveSearchScope(), getterName, UsageSearchContext.IN_CODE, true)) return false;
    }

    return true;
  }

  /**
   * Gets each code occurrence of the search word, derives a selector from the element and reports
   * the references that match the method.
   */
  private static class MyOccurenceProcessor implements TextOccurenceProcessor {

    private final OCMethod myMethod;
    private final OCMethodSymbol mySymbol;
    private final String myMethodSelector;
    private final OCObjectType myType;
    private final Processor<PsiReference> myConsumer;
    private final boolean myFindAllPotentialCalls;
    private final boolean mySetterMode;

    public MyOccurenceProcessor(OCMethod method, String methodSelector, Processor<PsiReference> consumer, boolean setterMode, boolean findAllPotentialCalls) {
      mySetterMode = setterMode;
      myMethodSelector = methodSelector;
      myMethod = method;
      mySymbol = method.getSymbol();
      myConsumer = consumer;
      myFindAllPotentialCalls = findAllPotentialCalls;
      OCClassDeclaration containingClass = method.getContainingClass();
      // myType may be null; the type check in execute then never reports a reference, so only
      // direct resolves count.
      myType = containingClass.getType();
    }

    @Override
    public boolean execute(PsiElement element, int offsetInElement) {
      // A selector left null never equals myMethodSelector, so element kinds not handled below are
      // ignored.
      String selector = null;
      // In setter mode only property accesses on the left side of an assignment are of interest
      if (element instanceof OCQualifiedExpression) {
        selector = ((OCQualifiedExpression)element).getName();
        // The outermost parenthesized form is checked, so "(obj.value) = x" still counts as an
        // assignment target.
        OCExpression expression = OCParenthesesUtils.topmostParenthesized((OCExpression)element);
        if (expression.getParent() instanceof OCAssignmentExpression
                  && ((OCAssignmentExpression)expression.getParent()).getReceiverExpression() == expression) {
          if (!mySetterMode) return true;
        } else {
          if (mySetterMode) return true;
        }
      } else if (mySetterMode) {
        return true;
      }
      // A name taken above from a qualified expression is kept unless the element also matches one
      // of these kinds.
      if (element instanceof OCSendMessageExpression) {
        selector = ((OCSendMessageExpression) element).getMessageSelector();
      } else if (element instanceof OCSelectorExpression) {
        selector = ((OCSelectorExpression) element).getSelector();
      } else if (element instanceof XmlTag) {
        selector = ((XmlTag)element).getValue().getText();
      } else if (element instanceof XmlAttributeValue) {
        selector = ((XmlAttributeValue)element).getValue();
      } else if (element.getParent() instanceof OCPropertyAttribute) {
        // The property attribute replaces the element, so its references are the ones checked
        // below.
        element = element.getParent();
        selector = ((OCPropertyAttribute)element).getValue();
      }
      if (myMethodSelector.equals(selector)) {
        // A reference that resolves straight to the method is reported at once, and the consumer's
        // answer ends work on this occurrence.
        for (PsiReference ref : element.getReferences()) {
          if (ref.isReferenceTo(myMethod)) {
            return myConsumer.process(ref);
          }
          OCObjectTypeContext receiverContext = null;
          boolean isVirtualCall = true;
          if (ref.getElement() instanceof OCSendMessageExpression) {
            OCExpression receiver = OCParenthesesUtils.diveIntoParentheses(((OCSendMessageExpression)(ref.getElement())).getReceiverExpression());
            if (receiver instanceof OCReferenceExpression) {
              // Only a message sent to super is treated as a non-virtual call; a send to self or to
              // a named receiver stays virtual.
              isVirtualCall = ((OCReferenceExpression)receiver).getSelfSuperToken() != OCElementTypes.SelfSuperToken.SUPER;
            }
            receiverContext = ((OCSendMessageExpression)ref.getElement()).getReceiverContext();
          } else if (ref.getElement() instanceof OCQualifiedExpression) {
            receiverContext = ((OCQualifiedExpression)ref.getElement()).getQualifier().getTypeContext();
          }
          // Otherwise the receiver type must be known, the class type must exist and the receiver
          // context must pass fitsStaticness for the method's symbol.
          if (receiverContext != null
              && myType != null
              && receiverContext.fitsStaticness(mySymbol)) {
            OCObjectType receiverType = receiverContext.getType();
            // A super send in potential-calls mode is reported only when its receiver type equals
            // the class after resolving; the loop then moves on to the next reference.
            if (myFindAllPotentialCalls && !isVirtualCall) {
              if (receiverType.equalsAfterResolving(myType, element.getContainingFile())) {
                myConsumer.process(ref);
              }
            } else {
              // The direction of the check flips: potential-calls mode asks whether the receiver
              // type is compatible with the class, the default mode asks whether the class is
              // compatible with the receiver type.
              if (myFindAllPotentialCalls && receiverType.isCompatible(myType, element)
                  || !myFindAllPotentialCalls && myType.isCompatible(receiverType, element)) {
                return myConsumer.process(ref);
              }
            }
          }
        }
      }
      // Returning true keeps the text search going.
      return true;
    }
  }
}
