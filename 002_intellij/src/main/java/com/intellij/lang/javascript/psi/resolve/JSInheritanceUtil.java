/*
 * Answers inheritance questions about JS classes and their member functions, using static methods
 * that keep no state between calls. Upward searches go through JSResolveUtil.iterateType with an
 * OverrideHandler, downward searches go through JSFunctionsSearch, and interface lookups go
 * through JSResolveUtil.processInterfaceMethods. Class ancestry is walked through getSupers or
 * getSuperClasses. Throughout, a processor or handler returning false stops the walk, and that
 * false is passed back to the caller, so a false result means "stopped early" rather than "nothing
 * found".
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.search.JSClassSearch;
import com.intellij.lang.javascript.search.JSFunctionsSearch;
import com.intellij.lang.javascript.validation.ImplementedMethodProcessor;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSInheritanceUtil {
  /**
   * Walks up from method through the types that iterateType visits, handing each batch of resolved
   * elements and its class name to methodsProcessor. Returns false as soon as the processor, or a
   * recursive walk, returns false; returns true otherwise, including when there is nowhere to
   * start.
   */
  public static <T extends JSNamedElement> boolean iterateOverriddenMethodsUp(@NotNull JSFunction method,
                                                                              final boolean recursive,
                                                                              final PairFunction<List<T>, String, Boolean> methodsProcessor) {
    // A null start name means there is no hierarchy to search, so the method reports "not
    // stopped".
    String qName = JSResolveUtil.getQNameToStartHierarchySearch(method);
    if (qName != null) {
      PsiElement parent = (method instanceof JSFunctionExpression) ? method.getContainingFile() : JSResolveUtil.findParent(method);
      return JSResolveUtil.iterateType(method, (parent instanceof JSClass) ? parent:parent.getContainingFile(), qName, new JSResolveUtil.OverrideHandler() {
        @Override
        public boolean process(ResolveProcessor processor, PsiElement scope, String className) {
          List<PsiElement> elementList = processor.getResults();
          List<T> results = new ArrayList<>(elementList.size());
          // The cast is unchecked, so a caller whose T does not match the resolved elements only
          // fails later, with a ClassCastException where it reads the list.
          for (PsiElement element: elementList) results.add((T)element);

          // The Boolean is unboxed here, so a processor that returns null throws a
          // NullPointerException.
          if (!(Boolean)methodsProcessor.fun(results, className)) return false;

          // When recursive, each found function starts its own upward walk, so the processor also
          // sees what those functions override.
          if (recursive) {
            for (final PsiElement element : processor.getResults()) {
              if (element instanceof JSFunction && !iterateOverriddenMethodsUp((JSFunction)element, true, methodsProcessor)) return false;
            }
          }
          return true;
        }
      });
    }
    return true;
  }

  /**
   * Iterates over all overridden methods of particular class
   */
  public static boolean iterateOverriddenMethodsUp(@NotNull JSFunction method, final Processor<JSFunction> methodsProcessor) {
    // Passes only the first element of each batch to methodsProcessor. An empty batch, or one
    // whose first element is not a function, returns false and ends the whole walk.
    return iterateOverriddenMethodsUp(method, true, new PairFunction<List<JSNamedElement>, String, Boolean>() {
      public Boolean fun(List<JSNamedElement> jsNamedElements, String s) {
        if (!jsNamedElements.isEmpty() && jsNamedElements.get(0) instanceof JSFunction) {
          if (!methodsProcessor.process((JSFunction)jsNamedElements.get(0))) return false;
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Computes all implemented methods:
   * 1) overriden
   * 2) inside implemented interfaces
   *
   * Works only for member functions!
   *
   */
  public static Collection<JSFunction> findImplementedMethods(final JSFunction implementingFunction) {
    // Constructors, static methods and functions with no attribute list cannot have super methods,
    // so they yield an empty list.
    if (!canHaveSuperMethod(implementingFunction)) return Collections.emptyList();
    final PsiElement clazz = JSResolveUtil.findParent(implementingFunction);
    if (!(clazz instanceof JSClass)) return Collections.emptyList();

    // A set, so a method reached through several interfaces is collected once.
    final Collection<PsiElement> results = new HashSet<PsiElement>();
    // The override records every result and returns true, so every interface in the hierarchy is
    // processed.
    JSResolveUtil.processInterfaceMethods((JSClass)clazz, new JSResolveUtil.CollectMethodsToImplementProcessor(implementingFunction.getName(), implementingFunction, true) {
        @Override
        protected boolean process(ResolveProcessor processor) {
          results.addAll(processor.getResults());
          return true;
        }
      });

    List<JSFunction> functions = new ArrayList<JSFunction>(results.size());
    for (PsiElement element:results) {
      // Assumes every collected result is a JSFunction; the list is built from a HashSet, so its
      // order is not defined.
      functions.add((JSFunction) element);
    }
    return functions;
  }

  /**
   * Find the nearest methods that are overriden by this
   */
  public static Collection<JSNamedElement> findNearestOverriddenMethods(JSFunction method) {
    // The walk is non-recursive and every batch passed to the handler is added; the THashSet drops
    // repeats.
    final Collection<JSNamedElement> result = new THashSet<JSNamedElement>();
    //noinspection unchecked
    iterateOverriddenMethodsUp(method, false, new PairFunction<List<JSNamedElement>, String, Boolean>() {
      public Boolean fun(List<JSNamedElement> functions, String s) {
        result.addAll(functions);
        return true;
      }
    });
    return result;
  }

  /**
   * @return class firstly found that method belong to
   */
  @Nullable
  public static JSClass findSomeDeclaringClass(@NotNull JSFunction method) {
    // The first of findDeclaringClasses, or null if it is empty. Because implemented methods come
    // out of a HashSet, which class comes first is not fixed.
    return (JSClass)ContainerUtil.getFirstItem(findDeclaringClasses(method), null);
  }

  /**
   * @return classes that declare the top methods of the given method
   */
  public static Collection<JSClass> findDeclaringClasses(@NotNull JSFunction method) {
    Collection<JSFunction> topMethods = findTopMethods(method);
    List<JSClass> result = new ArrayList<JSClass>(topMethods.size());
    for (JSFunction topMethod : topMethods) {
      PsiElement parent = JSResolveUtil.findParent(topMethod);
      // Top methods whose parent is not a class are skipped, so the result can be shorter than
      // topMethods or empty.
      if (parent instanceof JSClass) result.add((JSClass)parent);
    }
    return result;
  }

  /**
   * Climbs to the topmost overridden method. If that method implements interface methods, those
   * are returned instead of it; otherwise a single-element list holding it is returned. For
   * example, if C.foo overrides A.foo and A implements I.foo, the result is [I.foo].
   */
  public static Collection<JSFunction> findTopMethods(@NotNull JSFunction method) {
    JSFunction currentMethod = method;
    JSFunction topParent = findTopOverriddenMethod(method);
    if (topParent != null) {
      currentMethod = topParent;
    }
    Collection<JSFunction> implementedFunctions = findImplementedMethods(currentMethod);
    if (!implementedFunctions.isEmpty()) return implementedFunctions;
    return Collections.<JSFunction>singletonList(currentMethod);
  }

  /**
   * Takes method which overrides something and finds topmost parent method that this method overrides
   * @param method method to start search at
   * @return top parent method
   */
  @Nullable
  public static JSFunction findTopOverriddenMethod(@NotNull JSFunction method) {
    // Each function the walk reports overwrites the Ref, so the last reported one is returned, or
    // null if none is reported.
    final Ref<JSFunction> result = new Ref<JSFunction>();
    iterateOverriddenMethodsUp(method, new Processor<JSFunction>() {
      public boolean process(JSFunction function) {
        result.set(function);
        return true;
      }
    });
    return result.get();
  }

  public static Collection<JSClass> findAllParentsForClass(@NotNull final JSClass clazz,boolean includeNotProject) {
    final HashSet<JSClass> supers = new HashSet<JSClass>();

    // Fills supers depth-first; the HashSet gives no order.
    findAllParentsForClass(clazz, supers, includeNotProject);//depth first
    return supers;
  }

  public static void findAllParentsForClass(@NotNull final JSClass clazz, @NotNull final Collection<JSClass> result, boolean includeNotProject) {
    JSClass[] extendedClasses = clazz.getSupers();
    

    for (final JSClass superClass : extendedClasses) {
      // Skipped non-project supers are not recursed into either, so their ancestors are missed
      // unless another path reaches them.
      if (!includeNotProject && !clazz.getManager().isInProject(superClass)) continue;

      // A class is added before it is recursed into, so a cycle stops once a class is already in
      // result. Equivalence rather than equals decides membership.
      if (!superClass.isEquivalentTo(clazz) && !JSPsiImplUtils.containsEquivalent(result, superClass)) {
        // for js interface is represented by class js object
        if (!JSResolveUtil.isObjectClass(superClass)) {
          result.add(superClass);
          findAllParentsForClass(superClass, result, includeNotProject);
        }
        else if (!clazz.isInterface()) {
          // js object is only indirect parent of class and also direct parent of interface
          result.add(superClass);
        }
      }
    }
  }

  /**
   * Constructors can never be super methods; any other function is decided by its attribute list.
   */
  public static boolean canBeSuperMethod(@NotNull JSFunction method) {
    if (method.isConstructor()) {
      return false;
    }
    return canBeSuperMethod(method.getAttributeList());
  }

  /**
   * A null attribute list counts as overridable; only static, final or private excludes a
   * function.
   */
  public static boolean canBeSuperMethod(@Nullable JSAttributeList methodAttributeList) {
    if(methodAttributeList != null && (
      methodAttributeList.hasModifier(JSAttributeList.ModifierType.STATIC) ||
      methodAttributeList.hasModifier(JSAttributeList.ModifierType.FINAL) ||
      methodAttributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE)) {
      return false;
    }
    return true;
  }

  public static boolean canHaveSuperMethod(@NotNull JSFunction method) {
    if (method.isConstructor()) {
      return false;
    }
    return canHaveSuperMethod(method.getAttributeList());
  }

  /**
   * Unlike canBeSuperMethod, a null attribute list returns false here; only a non-static function
   * with an attribute list can have a super method.
   */
  public static boolean canHaveSuperMethod(@Nullable JSAttributeList methodAttributeList) {
    if (methodAttributeList != null) {
      if (methodAttributeList.hasModifier(JSAttributeList.ModifierType.STATIC)) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Nullable
  public static JSClass findNearestBaseClass(final JSClass aClass, final boolean includeNonProject) {
    // Takes the first super, but skips past Object when a second super exists, so supers [Object,
    // Base] give Base. A non-project result is dropped to null unless includeNonProject is set.
    JSClass[] supers = aClass.getSupers();
    if (supers.length > 0) {
      JSClass superClass = supers[0];
      if (JSResolveUtil.isObjectClass(superClass) && supers.length > 1) superClass = supers[1];
      if (includeNonProject || superClass.getManager().isInProject(superClass)) {
        return superClass;
      }
    }
    return null;
  }

  public static boolean isMemberOfSubclass(final JSClass superClass, final JSElement classMember, boolean allowSuperClass) {
    final JSClass memberClass = JSUtils.getMemberContainingClass(classMember);
    // A member outside any class belongs to no subclass.
    if (memberClass == null) return false;
    // The superclass itself counts only when allowSuperClass is set; any other class must have
    // superClass among its parents.
    if (superClass.isEquivalentTo(memberClass)) {
      return allowSuperClass;
    }
    return JSResolveUtil.checkClassHasParentOfAnotherOne(memberClass, superClass, null);
  }

  public static Collection<JSClass> findDirectSubClasses(final JSClass jsClass, final boolean skipSubInterfaces) {
    final List<JSClass> result = new ArrayList<JSClass>();
    // The inheritor search runs for classes, and for interfaces only when skipSubInterfaces is
    // false. Either search is non-deep, and results are de-duplicated by equivalence.
    if (!jsClass.isInterface() || !skipSubInterfaces) {
      JSClassSearch.searchClassInheritors(jsClass, false).forEach(new Processor<JSClass>() {
        public boolean process(final JSClass jsClass) {
          if (!JSPsiImplUtils.containsEquivalent(result,jsClass)) {
            result.add(jsClass);
          }
          return true;
        }
      });
    }
    if (jsClass.isInterface()) {
      JSClassSearch.searchInterfaceImplementations(jsClass, false).forEach(new Processor<JSClass>() {
        public boolean process(final JSClass candidate) {
          // With skipSubInterfaces, every implementation found is kept; otherwise a candidate is
          // kept only if it lists jsClass among its own supers.
          if ((skipSubInterfaces || JSPsiImplUtils.containsEquivalent(candidate.getSupers(),jsClass))) {
            if (!JSPsiImplUtils.containsEquivalent(result,candidate)) {
              result.add(candidate);
            }
          }
          return true;
        }
      });
    }

    return result;
  }

  /**
   * Records a call whose callee is a super expression. If a constructor holds several, the last
   * one visited is kept.
   */
  private static class SuperCallSearcher extends JSRecursiveElementVisitor {
    private JSCallExpression myResult;

    @Override
    public void visitJSCallExpression(JSCallExpression node) {
      if (node.getMethodExpression() instanceof JSSuperExpression) {
        myResult = node;
      }
    }
  }

  public static Collection<JSCallExpression> findSuperConstructorCalls(JSFunction constuctor) {
    final JSClass clazz = JSUtils.getMemberContainingClass(constuctor);
    return findSuperConstructorCalls(clazz);
  }

  public static Collection<JSCallExpression> findSuperConstructorCalls(JSClass clazz) {
    // Sub-interfaces are skipped because only classes have constructors that call super.
    final Collection<JSClass> subClasses = findDirectSubClasses(clazz, true);
    final Collection<JSCallExpression> result = new ArrayList<JSCallExpression>();
    for (JSClass subClass : subClasses) {
      final JSFunction subClassConstructor = subClass.getConstructor();
      // Subclasses without an explicit constructor contribute nothing, and each subclass adds at
      // most one call.
      if (subClassConstructor != null) {
        final SuperCallSearcher superCallSearcher = new SuperCallSearcher();
        subClassConstructor.accept(superCallSearcher);
        if (superCallSearcher.myResult != null) {
          result.add(superCallSearcher.myResult);
        }
      }
    }
    return result;
  }

  public static boolean isParentClass(@NotNull JSClass clazz, @NotNull JSClass parentClass,boolean strict) {
    // && binds tighter than ||, so a non-strict check also accepts the class itself; for example,
    // strict=false with clazz equivalent to parentClass gives true.
    return !strict && clazz.isEquivalentTo(parentClass) || JSResolveUtil.checkClassHasParentOfAnotherOne(clazz, parentClass, null);
  }

  @Nullable
  public static JSFunction findMethodInClass(final JSFunction pattern, final JSClass aClass, boolean lookInSupers) {
    // A null pattern gives null. The class's own function with the same name and kind is preferred
    // over any inherited one.
    if (pattern == null) return null;
    final JSFunction method = aClass.findFunctionByNameAndKind(pattern.getName(), pattern.getKind());
    if (method != null) return method;
    if (lookInSupers && canHaveSuperMethod(pattern)) {
      final Ref<JSFunction> result = new Ref<JSFunction>();
      // The handler stores the first result and returns false, so only the nearest type that
      // iterateType reports is used. The result is cast to JSFunction.
      JSResolveUtil.iterateType(pattern, aClass, aClass.getQualifiedName(), new JSResolveUtil.OverrideHandler() {
        public boolean process(ResolveProcessor processor, PsiElement scope, String className) {
          result.set((JSFunction) processor.getResult());
          return false;
        }});
      return result.get();
    }
    return null;
  }

  public static boolean participatesInHierarchy(final JSFunction fun) {
    // The processor rejects everything, so processHierarchy returns false as soon as anything
    // related is reported; the negation turns that into "participates".
    return !processHierarchy(fun, new Processor<JSFunction>() {
      public boolean process(JSFunction jsFunction) {
        return false;
      }
    });
  }

  /**
   * Checks implemented interface methods, then overridden methods upward, then overriding and
   * implementing methods downward, stopping at the first false. Functions outside a class return
   * true without any search.
   */
  public static boolean processHierarchy(@NotNull JSFunction fun, Processor<JSFunction> processor) {
    if (JSUtils.getMemberContainingClass(fun) == null) return true;

    if (!ContainerUtil.process(findImplementedMethods(fun), processor)){
      return false;
    }
    if (!iterateOverriddenMethodsUp(fun, processor)){
      return false;
    }
    if (!iterateMethodsDown(fun, processor)){
      return false;
    }

    return true;
  }

  public static boolean iterateMethodsDown(@NotNull JSFunction fun, Processor<JSFunction> processor) {
    if (!JSFunctionsSearch.searchOverridingFunctions(fun, true).forEach(processor)) return false;
    if (!JSFunctionsSearch.searchImplementingFunctions(fun, true).forEach(processor)) return false;
    return true;
  }

  public static boolean isParentClass(final JSClass clazz, final String className) {
    // Defaults to a strict check, so the class itself does not count as its own parent.
    return isParentClass(clazz,className,true);
  }

  public static boolean isParentClass(final JSClass clazz, final String className, boolean strict) {
    // The name is resolved in the class's resolve scope and unwrapped. An unresolved name or a
    // non-class result gives false.
    PsiElement parentClass = JSResolveUtil.unwrapProxy(JSResolveUtil.findClassByQName(className, clazz.getResolveScope()));
    if (!(parentClass instanceof JSClass)) return false;
    return isParentClass(clazz, (JSClass)parentClass,strict);
  }

  public static boolean hasSuperMethods(final JSFunction method) {
    return !iterateOverriddenMethodsUp(method, new Processor<JSFunction>() {
      public boolean process(JSFunction function) {
        return false;
      }
    });
  }

  public static Collection<JSFunction> collectFunctionsToOverride(final JSClass clazz) {
    // Interfaces have nothing to override.
    if (clazz.isInterface()) {
      return Collections.emptyList();
    }

    ImplementedMethodProcessor.FunctionCollector _functionsToOverride = null;
    // Excludes static, final and private functions, like canBeSuperMethod, and also requires the
    // function to be accessible from clazz's package.
    Function<JSFunction, Boolean> functionFilter = new Function<JSFunction, Boolean>() {
      public Boolean fun(JSFunction function) {
        JSAttributeList attributeList = function.getAttributeList();
        if(attributeList != null && (
          attributeList.hasModifier(JSAttributeList.ModifierType.STATIC) ||
          attributeList.hasModifier(JSAttributeList.ModifierType.FINAL) ||
          attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE)) {
          return Boolean.FALSE;
        }
        return JSResolveUtil.isAccessibleFromCurrentPackage(function, clazz);
      }
    };
    for (JSClass superClazz : clazz.getSuperClasses()) {
      // The collector returned by one call is passed into the next, so one collector gathers
      // functions across all superclasses. It stays null if there are no superclasses.
      _functionsToOverride = ImplementedMethodProcessor.collectAllVisibleClassFunctions(superClazz, _functionsToOverride,functionFilter);
    }
    // A final copy is needed so the anonymous processor below can capture it.
    final ImplementedMethodProcessor.FunctionCollector functionsToOverride = _functionsToOverride;

    ResolveProcessor collectOwnFunctions = new ResolveProcessor(null, clazz) {
      {
        setToProcessMembers(true);
        setToProcessHierarchy(false);
        setLocalResolve(true);
      }

      @Override
      public boolean execute(PsiElement element, ResolveState state) {
        if (element instanceof JSFunction) {
          JSFunction function = (JSFunction)element;
          if (function.isConstructor() || functionsToOverride == null) return true;

          // Removes any inherited function that clazz already defines with the same name and kind;
          // constructors are ignored.
          functionsToOverride.removeFunctionByNameAndKind(function.getName(), function.getKind());

        }
        return true;
      }
    };

    clazz.processDeclarations(collectOwnFunctions,ResolveState.initial(),clazz, clazz);
    // No superclasses means nothing to override.
    return functionsToOverride != null ? functionsToOverride.getFunctions():Collections.<JSFunction>emptyList();
  }

  public static Collection<JSFunction> collectFunctionsToImplement(final JSClass clazz) {
    final ImplementedMethodProcessor.FunctionCollector alreadyUsedMethods = new ImplementedMethodProcessor.FunctionCollector();
    ImplementedMethodProcessor processor = new ImplementedMethodProcessor(clazz) {
      protected void addNonimplementedFunction(JSFunction function) {
        // The first function seen for a name and kind wins; later ones from other interfaces are
        // dropped.
        if (alreadyUsedMethods.hasFunctionWithTheSameKind(function.getName(),function.getKind())) return; 
        alreadyUsedMethods.add(function);
      }
    };
    JSResolveUtil.processInterfaceMethods(clazz,processor);
    return alreadyUsedMethods.getFunctions();
  }

  @Nullable
  public static JSQualifiedNamedElement findMember(String name, JSClass jsClass, boolean lookForFields,
                                                   @Nullable JSFunction.FunctionKind functionKindToLookFor, boolean lookInSupers) {
    // The visited set is only needed when walking supers. The empty set is never added to, because
    // the add at 473 runs only when lookInSupers is true.
    return findMember(name, jsClass, lookForFields, functionKindToLookFor, lookInSupers, lookInSupers ? new THashSet<JSClass>() : Collections.<JSClass>emptySet());
  }

  @Nullable
  private static JSQualifiedNamedElement findMember(String name, JSClass jsClass, boolean lookForFields,
                                                    @Nullable JSFunction.FunctionKind functionKindToLookFor, boolean lookInSupers,
                                                    Set<JSClass> visited) {
    // Stops cycles in the superclass graph and avoids re-searching a class reached by two paths.
    if (visited.contains(jsClass)) {
      return null;
    }

    // Fields are checked before functions, so a field shadows a function with the same name.
    if (lookForFields) {
      JSVariable field = jsClass.findFieldByName(name);
      if (field != null) {
        return field;
      }
    }
    // A null kind matches a function of any kind by name.
    JSFunction function = functionKindToLookFor == null ? jsClass.findFunctionByName(name) : jsClass.findFunctionByNameAndKind(name, functionKindToLookFor);
    if (function != null) {
      return function;
    }
    if (lookInSupers) {
      // The class is marked before recursing, and the first match found depth-first, in
      // getSuperClasses order, is returned.
      visited.add(jsClass);
      for (JSClass superClass : jsClass.getSuperClasses()) {
        JSQualifiedNamedElement inSuper = findMember(name, superClass, lookForFields, functionKindToLookFor, lookInSupers, visited);
        if (inSuper != null) {
          return inSuper;
        }
      }
    }
    return null;
  }

  public static boolean isParentClass(@NotNull JSClass clazz, @NotNull JSClass parentClass) {
    // Strict, so a class is not reported as its own parent.
    return isParentClass(clazz, parentClass, true);
  }
}
