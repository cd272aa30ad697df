package com.jetbrains.objc.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A braced block: "{ statements }", e.g. the body of a function or method.
 */
public interface OCBlockStatement extends OCStatement {
  @NotNull
  List<OCStatement> getStatements();
}
