package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPrototypeClassImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the classes that extend a class, and those that implement an interface.
 */
public class JSClassSearch {
  /** The classes extending the class: directly, or with transitive set, at any depth. */
  public static Query<JSClass> searchClassInheritors(JSClass aClass, boolean transitive) {
    List<JSClass> result = new ArrayList<JSClass>();
    collectInheritors(aClass, transitive, result);
    return new CollectionQuery<JSClass>(result);
  }

  private static void collectInheritors(JSClass aClass, boolean transitive, List<JSClass> result) {
    for (JSClass subclass : JSPrototypeClassImpl.getDirectSubclasses(aClass)) {
      // A class already collected, or an equivalent of one, is skipped along with its subclasses.
      // A class reached twice is listed once, and a cycle ends the walk.
      if (JSPsiImplUtils.containsEquivalent(result, subclass)) continue;
      result.add(subclass);
      // Depth first: each subclass is followed in the list by its own subclasses.
      if (transitive) collectInheritors(subclass, true, result);
    }
  }

  /** The classes implementing the interface: those that name it among their supers. */
  public static Query<JSClass> searchInterfaceImplementations(JSClass anInterface, boolean transitive) {
    // Implementations are found the same way as subclasses, through the direct subclasses of the
    // interface.
    return searchClassInheritors(anInterface, transitive);
  }
}
