/*
 * Keeps a path-list item's raw text and its recursive flag without any file, and compares entries
 * by both.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;

public class UnresolvedPathListEntry {

  @NotNull
  private final String myUnresolvedValue;
  private final boolean isRecursive;

  public UnresolvedPathListEntry(@NotNull String unresolvedValue, boolean recursive) {
    myUnresolvedValue = unresolvedValue;
    isRecursive = recursive;
  }

  @NotNull
  public String getUnresolvedValue() {
    return myUnresolvedValue;
  }

  public boolean isRecursive() {
    return isRecursive;
  }

  @Override
  public String toString() {
    return myUnresolvedValue + (isRecursive ? "(/**)" : "");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UnresolvedPathListEntry that = (UnresolvedPathListEntry)o;

    // Equality needs both the recursive flag and the exact raw text to match, and hashCode
    // combines the same two fields.
    if (isRecursive != that.isRecursive) return false;
    if (!myUnresolvedValue.equals(that.myUnresolvedValue)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myUnresolvedValue.hashCode();
    result = 31 * result + (isRecursive ? 1 : 0);
    return result;
  }
}
