package com.intellij.psi.css.impl.util.table;

/**
 * Visits a value node and then, through CssTableValue.accept, each node below it.
 */
public interface CssTableValueVisitor<V> {
  /**
   * Called once for each node, with a parent before its children.
   */
  void visit(V value);
}
