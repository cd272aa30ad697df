/*
 * Holds the tree that a property's value grammar is built from. A node made with a Type is a group
 * whose children are added with addChild; a node made with a value is a leaf of type DEFAULT.
 * accept walks the tree depth first and gives each node to the visitor before its children.
 */
package com.intellij.psi.css.impl.util.table;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree structure shared by the value nodes: a group node has a type and children, a leaf
 * node a value.
 */
public abstract class CssTableValueBase<V extends CssTableValue<V, T>, T> implements CssTableValue<V, T> {
  private final Type myType;
  private final T myValue;
  private final List<V> myChildren = new ArrayList<V>();
  /**
   * -1 in both counts, the start value, means the node occurs once; setCounts replaces both
   * together.
   */
  private int myMinCount = -1;
  private int myMaxCount = -1;
  private String myPrefix;

  protected CssTableValueBase(@NotNull Type type) {
    myType = type;
    myValue = null;
  }

  protected CssTableValueBase(@Nullable T value) {
    myType = Type.DEFAULT;
    myValue = value;
  }

  public boolean isGroup() {
    return myValue == null;
  }

  public Type getType() {
    return myType;
  }

  public T getValue() {
    return myValue;
  }

  public List<V> getChildren() {
    return myChildren;
  }

  /**
   * Returns the child it was given, so a caller can add a node and keep a reference to it in one
   * step.
   */
  public V addChild(@NotNull V child) {
    myChildren.add(child);
    return child;
  }

  public void removeChild(@NotNull V child) {
    myChildren.remove(child);
  }

  protected void removeAllChildren() {
    myChildren.clear();
  }

  public int getMinCount() {
    return myMinCount;
  }

  public int getMaxCount() {
    return myMaxCount;
  }

  public void setCounts(int minCount, int maxCount) {
    myMinCount = minCount;
    myMaxCount = maxCount;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public void setPrefix(String prefix) {
    myPrefix = prefix;
  }

  /**
   * The unchecked cast assumes that each subclass is itself the V named in its type arguments.
   */
  @SuppressWarnings("unchecked")
  public void accept(CssTableValueVisitor<V> visitor) {
    visitor.visit((V)this);
    for (V child : getChildren()) child.accept(visitor);
  }
}
