package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * One property of an "@synthesize name = _name, other;" or "@dynamic name;" statement: the
 * property's name first, then the instance variable after '='.
 */
public class OCSynthesizePropertyImpl extends OCElementBase implements OCSynthesizeProperty {
  public OCSynthesizePropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    // Each property of the statement reaches the visitor on its own, apart from the statement
    // holding it.
    visitor.visitSynthesizeProperty(this);
  }
}
