/*
 * Wraps the AST node of a designated initializer and exposes two children, its designator and its
 * initializer expression, by looking them up by element type. Each getter returns null when that
 * child is missing.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCDesignatedInitializer;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCQualifiedDesignator;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

public class OCDesignatedInitializerImpl extends OCElementBase implements OCDesignatedInitializer{
  public OCDesignatedInitializerImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public OCQualifiedDesignator getDesignation() {
    return (OCQualifiedDesignator) findChildByType(OCElementTypes.QUALIFIED_DESIGNATOR);
  }

  @Override
  public OCExpression getInitializer() {
    // Returns the first child that matches EXPRESSIONS, cast to OCExpression.
    return (OCExpression) findChildByType(OCElementTypes.EXPRESSIONS);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitDesignatedInitializer(this);
  }
}
