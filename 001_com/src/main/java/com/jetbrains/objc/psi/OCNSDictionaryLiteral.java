/*
 * Declares a dictionary literal exposing its expressions as one non-null list.
 */
package com.jetbrains.objc.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OCNSDictionaryLiteral extends OCElement {
  @NotNull
  List<OCExpression> getElements();
}
