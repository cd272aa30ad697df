/*
 * Models a syntax node that may hold either an expression or a declaration statement. getType
 * prefers the expression child's type, falls back to the declaration's first declarator, and
 * otherwise reports an unknown type. getResolvedType resolves that same type against the
 * containing file, so both depend on the child lookups below.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCDeclarationStatement;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCDeclarationOrExpressionImpl extends OCElementBase implements OCDeclarationOrExpression {
  public OCDeclarationOrExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public OCType getType() {
    final OCExpression expression = getExpression();
    if (expression != null) {
      return expression.getType();
    }
    final OCDeclaration declaration = getDeclaration();
    final List<OCDeclarator> declarators;
    // A declaration with several declarators takes only the first one's type; an empty declarator
    // list falls through to the unknown type.
    if (declaration != null && (declarators = declaration.getDeclarators()).isEmpty() == false) {
      return declarators.get(0).getType();
    }
    // Reached when there is neither an expression child nor a declarator, which keeps the non-null
    // return contract.
    return OCUnknownType.INSTANCE;
  }

  @NotNull
  @Override
  public OCType getResolvedType() {
    return getType().resolve(getContainingOCFile());
  }

  @Override
  public OCDeclaration getDeclaration() {
    // The declaration sits one level down, inside a declaration-statement child; without that
    // child this returns null and getType skips the declaration branch.
    final OCDeclarationStatement declStatement = (OCDeclarationStatement)findChildByType(OCElementTypes.DECLARATION_STATEMENT);
    return declStatement == null ? null : declStatement.getDeclaration();
  }

  @Override
  public OCExpression getExpression() {
    return (OCExpression)findChildByType(OCElementTypes.EXPRESSIONS);
  }

  @Override
  public void accept(@NotNull final OCVisitor visitor) {
    visitor.visitDeclarationOrExpression(this);
  }
}
