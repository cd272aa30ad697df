package com.intellij.lang.javascript.psi;

/**
 * A function declaration.
 */
public interface JSFunction extends com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement, JSSourceElement, com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner {
  /** A plain function, a property accessor or a class constructor. */
  enum FunctionKind { SIMPLE, GETTER, SETTER, CONSTRUCTOR }

  /**
   * Parameters as declared; a rest or an optional one answers isRest or isOptional.
   */
  JSParameterList getParameterList();

  /** Whether it is the constructor of an ECMAScript 4 class. */
  boolean isConstructor();

  /** The statements of the body. */
  JSSourceElement[] getBody();

  /** How a list of functions shows it. */
  com.intellij.navigation.ItemPresentation getPresentation();

  /**
   * Which of FunctionKind it is; findFunctionByNameAndKind in JSClass uses it to tell apart a
   * getter and a setter of one name.
   */
  FunctionKind getKind();

  /** The declared return type (ECMAScript 4), null when none is written. */
  String getReturnTypeString();

  /** The element of the declared return type (ECMAScript 4), null when none is written. */
  com.intellij.psi.PsiElement getReturnTypeElement();

  /** Whether it is a getter (get name()). */
  boolean isGetProperty();

  /** The declared return type; NO_TYPE when none is written. */
  JSType getReturnType();
}
