package com.intellij.lang.javascript.index;

/**
 * A qualifier of the indexed names: a.b in a.b.c = ...
 */
public class JSNamespace {
  private final String myQualifiedName;

  public JSNamespace(String qualifiedName) {
    myQualifiedName = qualifiedName;
  }

  public String getQualifiedName() {
    return myQualifiedName;
  }

  /** The number of the qualified name among the index's names; -1 for the global namespace. */
  public int getNameId() {
    return myQualifiedName == null ? -1 : JavaScriptIndex.getIndexOfStatic(myQualifiedName);
  }
}
