/*
 * Labeled statement node: the label text as a String plus the statement it labels.
 */
package com.intellij.lang.javascript.psi;

/**
 * label: statement.
 */
public interface JSLabeledStatement extends JSStatement {
  String getLabel();

  JSStatement getStatement();
}
