/*
 * Computes the type of a subscript expression. When the subscripted expression has an Objective-C
 * object context, the type comes from the subscript accessor its class declares, in its read or
 * write form depending on whether the subscript is the target of an assignment. Otherwise a
 * pointer type is dereferenced.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCArraySelectionExpression;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A subscript, "values[i]": of an array or pointer its element; of an Objective-C object what the
 * subscript method of its class returns ("objectAtIndexedSubscript:", "objectForKeyedSubscript:").
 */
public class OCArraySelectionExpressionImpl extends OCExpressionBase implements OCArraySelectionExpression {
  public OCArraySelectionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitArraySelectionExpression(this);
  }

  /** The expression in the brackets. */
  public OCExpression getIndexExpression() {
    List<OCExpression> expressions = getChildExpressions();
    // The children are the subscripted expression and then the index; with fewer than two, as when
    // the index is not written yet, there is no index.
    return expressions.size() < 2 ? null : expressions.get(1);
  }

  @NotNull
  @Override
  public OCType getType() {
    OCExpression array = getArrayExpression();
    if (array == null) return OCUnknownType.INSTANCE;
    OCObjectTypeContext context = array.getTypeContext();
    if (context != null) {
      OCExpression index = getIndexExpression();
      OCType indexType = index == null ? OCUnknownType.INSTANCE : index.getResolvedType();
      // The subscript counts as written only when it is the left-hand side of its parent
      // assignment, so "a[i] = x" picks the write accessor and "x = a[i]" the read accessor.
      boolean write = getParent() instanceof OCAssignmentExpression && ((OCAssignmentExpression)getParent()).getReceiverExpression() == this;
      String accessor = getArraySubscriptAccessorName(indexType, write ? ReadWriteAccessDetector.Access.Write : ReadWriteAccessDetector.Access.Read);
      OCMethodSymbol method = context.getType().findMember(accessor, OCMethodSymbol.class);
      // Falls back to a pointer to id when the class declares no such method or the method has no
      // return type.
      return method != null && method.getReturnType() != null ? method.getReturnType() : OCIdType.pointerToID(getProject());
    }
    OCType type = array.getResolvedType();
    // A pointer type yields its pointee: for "int *p", "p[i]" is int. Any other resolved type
    // gives unknown.
    return type instanceof OCPointerType ? ((OCPointerType)type).getRefType() : OCUnknownType.INSTANCE;
  }
}
