/*
 * Declares an array literal whose element expressions come as a non-null list.
 */
package com.jetbrains.objc.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OCNSArrayLiteral extends OCElement {
  @NotNull
  List<OCExpression> getElements();
}
