/*
 * Exposes an array literal's element expressions as its direct expression children in source
 * order, and dispatches visitors to visitArrayLiteral.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCNSArrayLiteral;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The content of an Objective-C array literal, "@[a, b]": its
 * elements in order.
 */
public class OCNSArrayLiteralImpl extends OCElementBase implements OCNSArrayLiteral {
  public OCNSArrayLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitArrayLiteral(this);
  }

  @NotNull
  public List<OCExpression> getElements() {
    // A fixed-size list backed by the found array, so callers cannot add or remove; it is empty
    // for '@[]'.
    return Arrays.asList(findChildrenByClass(OCExpression.class));
  }
}
