package com.intellij.lang.javascript.index;

/**
 * What the index records of a named declaration, apart from where it is: the kind of declaration.
 */
public abstract class JSNamedElementIndexItemBase {
  /**
   * Ordinals are written to the index by JSIndexEntry, so constants must keep their order; add new
   * ones at the end.
   */
  public enum NamedItemType { Function, Variable, FunctionProperty, Property, MemberFunction, Definition, FunctionExpression, AttributeValue }

  public abstract NamedItemType getType();
}
