package com.intellij.psi.css.impl.util.table;

import java.util.List;

/**
 * A node of a property's value grammar: a group of alternatives or sequence, or one value.
 * A group's type says how its children combine: OR one of them, ANY some of them in any order,
 * FULL_ANY all of them in any order, DEFAULT all of them in order.
 */
public interface CssTableValue<V extends CssTableValue<V, T>, T> {
  enum Type { OR, ANY, FULL_ANY, DEFAULT }

  /**
   * True for a node that holds children rather than a value.
   */
  boolean isGroup();

  Type getType();

  T getValue();

  List<V> getChildren();

  /** How often the node may repeat: -1 for both when it occurs once. */
  int getMinCount();

  /**
   * Uses -1 in the same way as getMinCount.
   */
  int getMaxCount();

  String getPrefix();

  /**
   * Visits this node first and then the nodes below it.
   */
  void accept(CssTableValueVisitor<V> visitor);
}
