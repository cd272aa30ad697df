package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCLabeledStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * "label: statement", the target of a goto: named by its label.
 */
public class OCLabeledStatementImpl extends OCNamedElementBase implements OCLabeledStatement {
  /**
   * Its name and text offset are those of its first identifier, the label, as OCNamedElementBase
   * defines them.
   */
  public OCLabeledStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitLabeledStatement(this);
  }
}
