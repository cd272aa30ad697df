package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCNSDictionaryLiteral;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The content of an Objective-C dictionary literal, "@{key : value, ...}": its
 * elements in order, keys and values alternating.
 */
public class OCNSDictionaryLiteralImpl extends OCElementBase implements OCNSDictionaryLiteral {
  public OCNSDictionaryLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitDictionaryLiteral(this);
  }

  @NotNull
  public List<OCExpression> getElements() {
    // Direct children only. Even indexes are keys and odd ones values while every pair is
    // complete.
    return Arrays.asList(findChildrenByClass(OCExpression.class));
  }
}
