/*
 * Collects the results of a resolve walk for code completion. It narrows which elements the walk
 * may collect, drops variants that do not fit a type expected under smart completion, and records
 * index boundaries in the growing result list. The constructor sets up a place filter and, for
 * smart completion, an expected type, which accepts and addResult apply as elements arrive.
 * startingParent marks where the first enclosing class's members end, and where the locals of up
 * to three enclosing named functions end. getResultsAsObjects then turns the results into
 * prioritized lookup items, dropping duplicates by qualified name and ranking each item by those
 * boundaries.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.completion.JSCompletionContributor;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSPackageWrapper;
import com.intellij.lang.javascript.psi.impl.JSSmartCompletionVariantsHandler;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class CompletionResultSink extends ResolveProcessor.ResultSink {
  private JSType mySmartCompletionExpectedType;

  @Nullable
  private Condition<PsiElement> myPlaceFilter;

  /**
   * Start and end indexes in the results list of the variants collected for the first class parent
   * the walk enters; -1 means the index has not been recorded yet.
   */
  private int myThisClassVariantsStart = -1;
  private int myThisClassVariantsEnd = -1;
  /**
   * For nesting levels 0, 1 and 2, the result count recorded as the walk entered each successive
   * enclosing function; -1 means that level was never reached.
   */
  private int[] myLocalVariantsEnds = new int[]{-1, -1, -1};
  protected ProcessingContext mySmartCompletionInheritanceProcessingContext;

  /**
   * A filter supplied through processing options on the file takes precedence. One built from the
   * reference's syntax is used only when none was supplied.
   */
  CompletionResultSink(PsiElement place) {
    super(place);

    if (place != null) {
      // Options are read from the original file, not from the copy being completed, because they
      // are stored there.
      ResolveProcessor.ProcessingOptions processingOptions =
        place.getContainingFile().getOriginalFile().getUserData(ResolveProcessor.PROCESSING_OPTIONS);

      myPlaceFilter = processingOptions != null ? processingOptions.getFilter():null;
    }

    if (place instanceof JSReferenceExpression) {
      if (myPlaceFilter == null) {
        final Function<PsiElement, Boolean> f = buildSimpleCompletionFilter(place);
        if (f != null) {
          myPlaceFilter = new Condition<PsiElement>() {
            public boolean value(final PsiElement psiElement) {
              return f.fun(psiElement);
            }
          };
        }
      }

      // Smart filtering is switched on only when an expected type can be derived from the
      // reference; otherwise addResult adds every accepted element.
      if (ecma && JSCompletionContributor.getInstance().isDoingSmartCodeCompleteAction()) {
        JSType expectedType = JSTypeUtils.findExpectedType((JSExpression)place);
        if (expectedType != null) {
          mySmartCompletionExpectedType = expectedType;
          mySmartCompletionInheritanceProcessingContext = JSSmartCompletionVariantsHandler.initProcessingContext(place);
        }
      }
    }
  }

  public void setSmartCompletionInheritanceProcessingContext(ProcessingContext smartCompletionInheritanceProcessingContext) {
    mySmartCompletionInheritanceProcessingContext = smartCompletionInheritanceProcessingContext;
  }

  public ProcessingContext getSmartCompletionInheritanceProcessingContext() {
    return mySmartCompletionInheritanceProcessingContext;
  }

  @Override
  public boolean accepts(PsiElement element, ResolveProcessor resolveProcessor) {
    // The place filter runs before the superclass checks, so a rejected element never reaches
    // them.
    if (myPlaceFilter != null && !myPlaceFilter.value(element)) return false;
    return super.accepts(element, resolveProcessor);
  }

  @Override
  public boolean addResult(PsiElement element, ResolveState state, final ResolveProcessor resolveProcessor) {
    // A variant that does not fit the expected type is not added, but true is still returned so
    // the walk keeps going.
    if (mySmartCompletionExpectedType != null &&
        !JSSmartCompletionVariantsHandler.isAcceptableVariant(element, mySmartCompletionExpectedType,
                                                              mySmartCompletionInheritanceProcessingContext)) {
      return true;
    }
    return super.addResult(element, state, resolveProcessor);
  }

  /**
   * A null class filter accepts everything. Otherwise, packages always pass, classes pass only if
   * classFilter accepts them, and every other element is rejected.
   */
  public static Condition<PsiElement> createFilter(@Nullable final Condition<JSClass> classFilter) {
    if (classFilter == null) return Conditions.alwaysTrue();
    return new Condition<PsiElement>() {
      public boolean value(final PsiElement psiElement) {
        return psiElement instanceof JSPackageWrapper || psiElement instanceof JSClass && classFilter.value((JSClass)psiElement);
      }
    };
  }

  public void setPlaceFilter(Condition<PsiElement> placeFilter) {
    myPlaceFilter = placeFilter;
  }

  /**
   * Used by the constructor-name filter so that only getters and variables whose type matches
   * "Class" survive; NO_TYPE and ANY never qualify.
   */
  private static boolean typeCanBePresentInNew(JSType type) {
    if (type == JSType.NO_TYPE || type == JSType.ANY) return false;

    return type.isMatchedByTypeText("Class");
  }

  /**
   * Records the end of the this-class range only once. A trailing JSClass result is left out of
   * the range; for example, five results with a class at index 4 give an end of 4. With no
   * results, the end is 0.
   */
  private void flushMyThisClassVariantsEnd() {
    if (myThisClassVariantsEnd == -1) {
      final List<PsiElement> results = getResults();
      if (results!=null) {
        int classVariantsEnd = results.size();

        if (results.get(classVariantsEnd-1) instanceof JSClass) --classVariantsEnd;
        myThisClassVariantsEnd = classVariantsEnd;
      } else {
        myThisClassVariantsEnd = 0;
      }
    }
  }

  @Nullable
  private static Function<PsiElement, Boolean> buildSimpleCompletionFilter(PsiElement place) {
    Function<PsiElement, Boolean> result = null;
    final PsiElement parent = place.getParent();
    if (parent instanceof JSReferenceList) {
      final boolean acceptOnlyClasses;
      final boolean acceptOnlyInterfaces;

      // In an interface's extends list, only interfaces are kept. In a class's extends list, only
      // non-final classes are kept. An extends list outside a class gets no filter. Any other
      // reference list keeps only interfaces.
      if (parent.getNode().getElementType() == JSElementTypes.EXTENDS_LIST) {
        final PsiElement element = parent.getParent();
        if (element instanceof JSClass) {
          if (((JSClass)element).isInterface()) {
            acceptOnlyClasses = false;
            acceptOnlyInterfaces = true;
          } else {
            acceptOnlyClasses = true;
            acceptOnlyInterfaces = false;
          }
        } else {
          acceptOnlyClasses = false;
          acceptOnlyInterfaces = false;
        }

      } else {
        acceptOnlyClasses = false;
        acceptOnlyInterfaces = true;
      }

      if (acceptOnlyInterfaces || acceptOnlyClasses) {
        result = new Function<PsiElement, Boolean>() {
          public Boolean fun(PsiElement element) {
            if (element instanceof JSClass) {
              final JSClass clazz = (JSClass)element;

              final boolean isInterface = clazz.isInterface();
              if (
                ((acceptOnlyClasses && isInterface) || (acceptOnlyInterfaces && !isInterface))
              ) {
                return Boolean.FALSE;
              }

              if (acceptOnlyClasses) {
                final JSAttributeList attributeList = clazz.getAttributeList();
                if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.FINAL)) {
                  return Boolean.FALSE;
                }
              }
            }
            return Boolean.TRUE;
          }
        };
      }
    } else if (ResolveProcessor.completeConstructorName(place)) {
      result = new Function<PsiElement, Boolean>() {
        public Boolean fun(PsiElement element) {
          if (element instanceof JSClass && ((JSClass)element).isInterface()) {
            return Boolean.FALSE;
          }

          if (element instanceof JSFunction && element.getParent() instanceof JSClass && !((JSFunction)element).isConstructor() &&
              (!((JSFunction)element).isGetProperty() || !typeCanBePresentInNew(((JSFunction)element).getReturnType()))
            ) return Boolean.FALSE;

          if (element instanceof JSVariable && !typeCanBePresentInNew(((JSVariable)element).getType())) return Boolean.FALSE;
          return Boolean.TRUE;
        }
      };
    }
    return result;
  }

  /**
   * The result is empty when nothing was collected. qualifiedNameToSkip and names already offered
   * by smart completion are left out. referencedParameterName raises the priority of a variant
   * with that exact name.
   */
  public Object[] getResultsAsObjects(String qualifiedNameToSkip, String referencedParameterName) {

    List<PsiElement> processorResults = getResults();

    if (processorResults == null) return ArrayUtil.EMPTY_OBJECT_ARRAY;

    int numberOfVariants = processorResults.size();
    List<Object> objects = new ArrayList<Object>(numberOfVariants);

    final Set<String> variantsFromSmartCompletion = JSCompletionContributor.getInstance().getAlreadyUsedClassesSet();
    // The set is seeded with names already used by smart completion so that those variants are not
    // offered twice.
    Set<String> processedCandidateNames = new THashSet<String>(numberOfVariants);
    if (variantsFromSmartCompletion != null) processedCandidateNames.addAll(variantsFromSmartCompletion);

    final boolean isTypeContext = place instanceof JSReferenceExpression && JSResolveUtil.isExprInTypeContext((JSReferenceExpression)place);

    for (int i=0; i < numberOfVariants; ++i) {
      final PsiElement namedElement = processorResults.get(i);

      String name = ResolveProcessor.getName(namedElement);
      if (name == null) continue;
      String qName;

      // After new, a constructor is keyed as class name plus "." plus its own name. For example,
      // class a.B with constructor B becomes "a.B.B", which does not collide with the class key
      // "a.B".
      if (place != null &&
          place.getParent() instanceof JSNewExpression &&
          namedElement instanceof JSFunction &&
          ((JSFunction)namedElement).isConstructor()
         ) {
        qName = ((JSClass)namedElement.getParent()).getQualifiedName() + "." + ((JSFunction)namedElement).getName();
      } else {
        qName = namedElement instanceof JSQualifiedNamedElement ?
               ((JSQualifiedNamedElement)namedElement).getQualifiedName():
               name;
      }

      // The first variant with a given key wins. The key is recorded before the skip check, so a
      // skipped name also blocks later duplicates.
      if (processedCandidateNames.contains(qName)) continue;
      processedCandidateNames.add(qName);

      if (qualifiedNameToSkip != null && qualifiedNameToSkip.equals(qName)) continue;

      // A variant counts as same-class if its index lies in the recorded class range, or if it is
      // a JSProperty.
      final boolean sameClass = (i >= myThisClassVariantsStart && i < myThisClassVariantsEnd) || (namedElement instanceof JSProperty);
      // The level is the first bound that the index falls under. For example, with ends {3, 7,
      // -1}, index 1 gives 0, index 5 gives 1, and index 8 gives -1.
      int nestingLevel = (myLocalVariantsEnds[0] > -1 && 
                          i >= 0 && 
                          i < myLocalVariantsEnds[0]) ? 0 :
                         ((myLocalVariantsEnds[1] > -1 && i >= 0 && i < myLocalVariantsEnds[1]) ? 1 :
                          ((myLocalVariantsEnds[2] > -1 && i >= 0 && i < myLocalVariantsEnds[2]) ? 2 : -1));
      if (nestingLevel >=0 && "arguments".equals(name)) nestingLevel = -1; // no nesting for arguments

      VariantsProcessor.LookupPriority priority = new VariantsProcessor.LookupPriority();
      // In a type context, locality is ignored. Otherwise, same-class variants get 3 instead of
      // their nesting level.
      priority.localNestingLevel = isTypeContext ? -1:sameClass ? 3:nestingLevel;
      priority.matchesReferencedParameterName = referencedParameterName != null && referencedParameterName.equals(name);

      objects.add(JSLookupUtilImpl.createPrioritizedLookupItem(namedElement, name, priority.getValue(), sameClass, ecma));
    }
    return ArrayUtil.toObjectArray(objects);
  }

  @Override
  public void startingParent(PsiElement parent, final ResolveProcessor resolveProcessor) {
    // The first class parent records the start index. If members are not processed, the end is
    // recorded at once; otherwise the next class parent closes the range. Once the end is set,
    // further class parents change nothing.
    if (parent instanceof JSClass) {
      if (myThisClassVariantsStart == -1) {
        final List<PsiElement> results = super.getResults();
        myThisClassVariantsStart = results != null ? results.size():0;
        if (!resolveProcessor.isToProcessMembers()) {
          flushMyThisClassVariantsEnd();
        }
      }
      else {
        flushMyThisClassVariantsEnd();
      }
    }
    else if (parent instanceof JSFunction) {
      // The first unfilled slot gets the current result count. Function expressions do not take a
      // slot. Once all three slots are filled, indexOf returns -1 and deeper functions are
      // ignored.
      final int finishLocalVariantsNestingLevel = ArrayUtil.indexOf(myLocalVariantsEnds, -1);
      if (finishLocalVariantsNestingLevel >= 0 && parent instanceof JSFunctionExpression) {
        // no nesting for function expression
      } else if (finishLocalVariantsNestingLevel >= 0) {
        final List<PsiElement> results = super.getResults();
        myLocalVariantsEnds[finishLocalVariantsNestingLevel] = results != null ? results.size():0;
      }
    }
  }
}
