package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVariable;

/**
 * An ECMAScript 4 class; the JavaScript dialects here declare none, but a constructor function
 * whose prototype holds members is one (psi.impl.JSPrototypeClassImpl).
 */
public interface JSClass extends JSQualifiedNamedElement, JSAttributeListOwner {
  /**
   * True for an interface; getSupers includes what it extends, while getSuperClasses lists classes
   * only.
   */
  boolean isInterface();

  /** The classes and interfaces it extends or implements. */
  JSClass[] getSupers();

  /** The classes it extends. */
  JSClass[] getSuperClasses();

  JSFunction getConstructor();

  JSFunction findFunctionByName(String name);

  /**
   * The kind tells apart a getter, a setter and a plain function that share one name.
   */
  JSFunction findFunctionByNameAndKind(String name, JSFunction.FunctionKind kind);

  JSVariable findFieldByName(String name);
}
