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
    // A null qualified name is the global namespace and gets -1.
    return myQualifiedName == null ? -1 : JavaScriptIndex.getIndexOfStatic(myQualifiedName);
  }

  /** Whether the name ids (those of a type and its qualifiers, as the index numbers them) hold this namespace's. */
  public boolean matchesNameIds(int[] nameIds) {
    for (int id : nameIds) {
      // A -1 among the ids matches the global namespace.
      if (id == getNameId()) return true;
    }
    return false;
  }
}
