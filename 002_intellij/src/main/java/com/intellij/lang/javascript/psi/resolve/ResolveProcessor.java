package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the declarations of a name (every named one, when the name is null) that a class or
 * scope hands it, in their order. Without a name, at a reference, it collects the completion
 * variants there: its result sink is then a CompletionResultSink, which filters them and gives
 * them their priorities.
 */
public class ResolveProcessor implements PsiScopeProcessor {
  /** Options a file gives the processing of the names in it (a code fragment's filter of what it may complete). */
  public static final Key<ProcessingOptions> PROCESSING_OPTIONS = Key.create("js.processing.options");

  private final String myName;
  private final ResultSink myResultSink;
  private boolean myToProcessMembers = true;
  private boolean myToProcessHierarchy;
  private boolean myLocalResolve;

  public ResolveProcessor(String name) {
    this(name, null);
  }

  public ResolveProcessor(String name, PsiElement place) {
    myName = name;
    // A completion sink only when no name is sought and the place is a reference; otherwise the
    // plain sink. A null place gives a plain sink whose ecma is false.
    myResultSink = name == null && place instanceof JSReferenceExpression ? new CompletionResultSink(place) : new ResultSink(place);
  }

  public boolean execute(PsiElement element, ResolveState state) {
    // With members off, every element is skipped, but true keeps the walk going through the
    // scopes.
    if (!myToProcessMembers) return true;
    String name = getName(element);
    // Unnamed elements, other names and those the sink rejects are skipped; returning true lets
    // the walk go on.
    if (name == null || myName != null && !myName.equals(name) || !myResultSink.accepts(element, this)) return true;
    // A sink that answers false ends the whole walk at once.
    if (!myResultSink.addResult(element, state, this)) return false;
    // a local resolve stops at the nearest declaration of the name
    return !(myLocalResolve && myName != null && !getResults().isEmpty());
  }

  /** The walk goes up into the parent (a function, whose declarations it has handed, or a class, whose members follow). */
  public void startingParent(PsiElement parent) {
    myResultSink.startingParent(parent, this);
  }

  public List<PsiElement> getResults() {
    List<PsiElement> results = myResultSink.getResults();
    // Never null: an empty list when the sink has none yet. That fresh list is not kept, so adding
    // to it changes no results.
    return results != null ? results : new ArrayList<PsiElement>();
  }

  public PsiElement getResult() {
    // The first result in the order the walk found it, or null when there is none.
    return getResults().isEmpty() ? null : getResults().get(0);
  }

  /** The completion variants as lookup items, in their priorities (empty when the processor resolves a name). */
  public Object[] getResultsAsObjects(String qualifiedNameToSkip, String referencedParameterName) {
    return myResultSink instanceof CompletionResultSink
           ? ((CompletionResultSink)myResultSink).getResultsAsObjects(qualifiedNameToSkip, referencedParameterName) : new Object[0];
  }

  public void setToProcessMembers(boolean toProcessMembers) {
    myToProcessMembers = toProcessMembers;
  }

  public boolean isToProcessMembers() {
    return myToProcessMembers;
  }

  public void setToProcessHierarchy(boolean toProcessHierarchy) {
    myToProcessHierarchy = toProcessHierarchy;
  }

  public boolean isToProcessHierarchy() {
    return myToProcessHierarchy;
  }

  public void setLocalResolve(boolean localResolve) {
    myLocalResolve = localResolve;
  }

  /** The generic type's name without its argument: Vector.<int> gives Vector. */
  public static String fixGenericTypeName(String name) {
    // A null name passes through as null. For "Vector.<int>" the index is 6, giving "Vector".
    int generic = name == null ? -1 : name.indexOf(".<");
    return generic < 0 ? name : name.substring(0, generic);
  }

  /**
   * The name a declaration is known by: a named element's name, or the name a global made by
   * assignment (name = ...) or a member (Type.prototype.name = ..., the assignment or the function
   * assigned) gets.
   */
  public static String getName(PsiElement element) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    if (name != null) return name;
    // A function expression is named by the assignment it sits in, its parent; any other element
    // is looked at itself.
    PsiElement assignment = element instanceof JSFunctionExpression ? element.getParent() : element;
    // When there is no assignment the element itself may be the definition. A function expression
    // outside an assignment falls through to null.
    PsiElement left = assignment instanceof JSAssignmentExpression ? ((JSAssignmentExpression)assignment).getLOperand() : element;
    JSExpression expression = left instanceof JSDefinitionExpression ? ((JSDefinitionExpression)left).getExpression() : null;
    // Only the last part counts: Type.prototype.name gives "name".
    return expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).getReferencedName() : null;
  }

  /** Whether the place is the name after new: what is completed there is a constructor. */
  public static boolean completeConstructorName(PsiElement place) {
    PsiElement parent = place == null ? null : place.getParent();
    // Only the name right after new counts: in new Foo(bar), bar is not a constructor name.
    return parent instanceof JSNewExpression && ((JSNewExpression)parent).getMethodExpression() == place;
  }

  /** What a file tells the processing of its names. */
  public static class ProcessingOptions {
    private final Condition<PsiElement> myFilter;

    public ProcessingOptions(Condition<PsiElement> filter) {
      myFilter = filter;
    }

    /** The elements that may be variants here, or null for all. */
    public Condition<PsiElement> getFilter() {
      return myFilter;
    }
  }

  /** Holds the results of the processing, in the order they came; a subclass filters and ranks them. */
  public static class ResultSink {
    protected final PsiElement place;
    /** Whether the place is ECMAScript 4 code (classes, types), where more can be told of a variant. */
    protected final boolean ecma;
    private List<PsiElement> myResults;

    ResultSink(PsiElement place) {
      this.place = place;
      // Read once at construction; a null place counts as not ECMAScript 4.
      ecma = place != null && JSUtils.getDialect(place) == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    }

    public boolean accepts(PsiElement element, ResolveProcessor resolveProcessor) {
      // The plain sink takes every element it is handed.
      return true;
    }

    /** Adds the result; false stops the processing. */
    public boolean addResult(PsiElement element, ResolveState state, ResolveProcessor resolveProcessor) {
      // Created on the first result, so getResults stays null until then.
      if (myResults == null) myResults = new ArrayList<PsiElement>();
      myResults.add(element);
      return true;
    }

    /** The results so far, or null when there are none yet. */
    public List<PsiElement> getResults() {
      return myResults;
    }

    public void startingParent(PsiElement parent, ResolveProcessor resolveProcessor) {
    }
  }
}
