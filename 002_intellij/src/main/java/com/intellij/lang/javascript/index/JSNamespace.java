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
}
