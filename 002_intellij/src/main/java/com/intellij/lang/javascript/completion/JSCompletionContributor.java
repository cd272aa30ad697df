package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Completes the name being typed: the variables, parameters and functions in scope and the
 * globals of the predefined libraries, or after a qualifier its object's properties and its
 * type's members, as the completion result sink of the resolve filters and ranks them (greater
 * priority first). Smart completion (Ctrl+Shift+Space) after new offers first the class of the
 * type expected there.
 */
public class JSCompletionContributor extends CompletionContributor {
  /**
   * Replaced by the running contributor for the duration of fillCompletionVariants, and then
   * restored.
   */
  private static JSCompletionContributor ourInstance = new JSCompletionContributor();

  private boolean myDoingSmartCodeCompleteAction;
  private Set<String> myAlreadyUsedClassesSet;

  /** The contributor of the completion running now; outside completion, one that runs none. */
  public static JSCompletionContributor getInstance() {
    return ourInstance;
  }

  public boolean isDoingSmartCodeCompleteAction() {
    return myDoingSmartCodeCompleteAction;
  }

  /** The qualified names of the classes this completion has offered already, or null when none. */
  public Set<String> getAlreadyUsedClassesSet() {
    return myAlreadyUsedClassesSet;
  }

  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    int offset = parameters.getOffset();
    // The element just before the caret, at the end of the typed prefix; at offset 0 there is
    // none.
    PsiElement position = offset > 0 ? parameters.getOriginalFile().findElementAt(offset - 1) : null;
    JSReferenceExpression reference = PsiTreeUtil.getParentOfType(position, JSReferenceExpression.class, false);
    // a prefix that is a keyword (do, for, new, in) is no name in the file: the copy's dummy identifier makes it one
    if (reference == null) reference = PsiTreeUtil.getParentOfType(parameters.getPosition(), JSReferenceExpression.class, false);
    if (reference == null) return;
    // The previous value is restored in finally, so a run that throws or is nested still leaves
    // getInstance as it was.
    JSCompletionContributor previous = ourInstance;
    ourInstance = this;
    myDoingSmartCodeCompleteAction = parameters.getCompletionType() == CompletionType.SMART;
    // Reset on every run, so classes recorded by an earlier smart completion do not carry over.
    myAlreadyUsedClassesSet = null;
    try {
      // The expected class is added before the other variants.
      if (myDoingSmartCodeCompleteAction && ResolveProcessor.completeConstructorName(reference)) addExpectedClass(reference, result);
      List<Object> variants = new ArrayList<Object>(Arrays.asList(JSResolveUtil.getVariants(reference)));
      // Sorted by descending priority. List.sort is stable, so variants with equal priority keep
      // the order the resolve gave them.
      variants.sort((v1, v2) -> JSLookupUtilImpl.getPriority(v2) - JSLookupUtilImpl.getPriority(v1));
      for (Object variant : variants) result.addElement((LookupElement)variant);
    }
    finally {
      ourInstance = previous;
    }
  }

  /** The class of the type expected of the new expression, as the first variant. */
  private void addExpectedClass(JSReferenceExpression reference, CompletionResultSet result) {
    JSType expectedType = JSTypeUtils.findExpectedType((JSExpression)reference.getParent());
    PsiElement aClass = expectedType == null ? null : JSResolveUtil.findClassByQName(expectedType.getTypeText(), reference.getResolveScope());
    // With no expected type, no class found, or an unnamed class, nothing is added and the set
    // stays null.
    if (!(aClass instanceof JSClass) || ((JSClass)aClass).getName() == null) return;
    // Created only when a class is offered, so getAlreadyUsedClassesSet reports that class's
    // qualified name as already used.
    myAlreadyUsedClassesSet = new HashSet<String>();
    myAlreadyUsedClassesSet.add(((JSClass)aClass).getQualifiedName());
    // Integer.MAX_VALUE ranks it above every other variant.
    result.addElement(JSLookupUtilImpl.createPrioritizedLookupItem(aClass, ((JSClass)aClass).getName(), Integer.MAX_VALUE, false, false));
  }
}
