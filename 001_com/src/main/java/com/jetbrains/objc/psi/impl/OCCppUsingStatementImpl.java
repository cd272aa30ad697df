/*
 * A node for a C++ using-directive or using-declaration that adds no behavior beyond its base
 * element's.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCCppUsingStatement;
import org.jetbrains.annotations.NotNull;

/**
 * "using namespace std;" or "using std::string;".
 */
public class OCCppUsingStatementImpl extends OCElementBase implements OCCppUsingStatement {
  public OCCppUsingStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
