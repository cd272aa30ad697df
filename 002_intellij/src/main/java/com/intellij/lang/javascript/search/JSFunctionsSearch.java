package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPrototypeClassImpl;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the methods of subclasses that override a method, and those that implement an interface's
 * method.
 */
public class JSFunctionsSearch {
  /**
   * The nearest overriding method in each branch below the method's class; with transitive set,
   * those overriding them too.
   */
  public static Query<JSFunction> searchOverridingFunctions(JSFunction method, boolean transitive) {
    JSClass aClass = JSUtils.getMemberContainingClass(method);
    List<JSFunction> result = new ArrayList<JSFunction>();
    // A function outside a class, or a method of an interface, gives an empty result.
    if (aClass != null && !aClass.isInterface()) collectOverriding(aClass, method.getName(), transitive, result);
    return new CollectionQuery<JSFunction>(result);
  }

  private static void collectOverriding(JSClass aClass, String name, boolean transitive, List<JSFunction> result) {
    for (JSClass subclass : JSPrototypeClassImpl.getDirectSubclasses(aClass)) {
      JSFunction function = subclass.findFunctionByName(name);
      if (function != null) result.add(function);
      // A subclass without the method is passed through, and its subclasses are searched. With
      // A.f, B extends A with no f, and C extends B with f, C.f is found. A subclass that declares
      // the method ends its branch unless transitive is set.
      if (function == null || transitive) collectOverriding(subclass, name, transitive, result);
    }
  }

  /** The methods of the classes implementing the method's interface; a method of a class implements nothing. */
  public static Query<JSFunction> searchImplementingFunctions(JSFunction method, boolean transitive) {
    JSClass aClass = JSUtils.getMemberContainingClass(method);
    // A function outside a class, or a method of a class, gives an empty result.
    if (aClass == null || !aClass.isInterface()) return new CollectionQuery<JSFunction>(Collections.<JSFunction>emptyList());
    List<JSFunction> result = new ArrayList<JSFunction>();
    // The same walk as for overriding, starting at the interface.
    collectOverriding(aClass, method.getName(), transitive, result);
    return new CollectionQuery<JSFunction>(result);
  }
}
