package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Goes through the methods the interfaces of a class declare and reports each that the class (or
 * a superclass) does not implement.
 */
public abstract class ImplementedMethodProcessor extends JSResolveUtil.CollectMethodsToImplementProcessor {
  protected final JSClass myJsClass;

  public ImplementedMethodProcessor(JSClass jsClass) {
    super(null, jsClass, true);
    myJsClass = jsClass;
  }

  protected boolean process(ResolveProcessor processor) {
    for (PsiElement element : processor.getResults()) {
      // Results that are not functions are skipped.
      if (!(element instanceof JSFunction)) continue;
      JSFunction function = (JSFunction)element;
      // Methods are matched by name and kind, so a getter does not implement a setter of the same
      // name.
      if (JSInheritanceUtil.findMember(function.getName(), myJsClass, false, function.getKind(), true) == null) {
        addNonimplementedFunction(function);
      }
    }
    return true;
  }

  protected abstract void addNonimplementedFunction(JSFunction function);

  /** Functions kept by name and kind, in the order added. */
  public static class FunctionCollector {
    private final List<JSFunction> myFunctions = new ArrayList<JSFunction>();

    public void add(JSFunction function) {
      myFunctions.add(function);
    }

    public boolean hasFunctionWithTheSameKind(String name, JSFunction.FunctionKind kind) {
      return find(name, kind) != null;
    }

    public void removeFunctionByNameAndKind(String name, JSFunction.FunctionKind kind) {
      // When nothing matches, nothing is removed.
      myFunctions.remove(find(name, kind));
    }

    private JSFunction find(String name, JSFunction.FunctionKind kind) {
      for (JSFunction function : myFunctions) {
        // A null name never matches. The first match in the order added is returned.
        if (function.getKind() == kind && name != null && name.equals(function.getName())) return function;
      }
      return null;
    }

    public List<JSFunction> getFunctions() {
      // This is the live list, so changes to it change the collector.
      return myFunctions;
    }
  }

  /**
   * Adds to the collector (a new one when null) the methods of the class and of its superclasses
   * that the filter accepts, the nearest of each name and kind; constructors are not inherited.
   */
  public static FunctionCollector collectAllVisibleClassFunctions(JSClass jsClass, FunctionCollector collector,
                                                                  final Function<JSFunction, Boolean> filter) {
    // With a given collector, its entries win over found functions of the same name and kind.
    final FunctionCollector result = collector != null ? collector : new FunctionCollector();
    ResolveProcessor processor = new ResolveProcessor(null, jsClass);
    // Without the hierarchy, only the class's own declarations would be found.
    processor.setToProcessHierarchy(true);
    jsClass.processDeclarations(processor, ResolveState.initial(), jsClass, jsClass);
    for (PsiElement element : processor.getResults()) {
      if (!(element instanceof JSFunction)) continue;
      JSFunction function = (JSFunction)element;
      // Only the first function of each name and kind in the results is kept. The filter is asked
      // only about functions not yet kept.
      if (!function.isConstructor() && !result.hasFunctionWithTheSameKind(function.getName(), function.getKind()) && filter.fun(function)) {
        result.add(function);
      }
    }
    return result;
  }
}
