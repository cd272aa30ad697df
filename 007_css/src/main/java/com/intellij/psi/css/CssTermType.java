package com.intellij.psi.css;

import org.jetbrains.annotations.NonNls;

/**
 * The kind of a term, see CssTermTypes.
 */
public final class CssTermType {
  private final String myName;

  /**
   * There is no equals, so types compare by identity and two made with the same name differ.
   */
  public CssTermType(@NonNls String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }
}
