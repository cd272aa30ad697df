/*
 * Wraps a parsed parenthesized argument list. It reads the parentheses, the argument expressions
 * and their types straight from the child nodes, and recomputes each result on every call.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCArgumentList;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.types.OCType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "(1, 2)" of a call or of a C++ object declared with a constructor call, as "Point p(1, 2)".
 */
public class OCArgumentListImpl extends OCElementBase implements OCArgumentList {
  public OCArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public PsiElement getLeftPar() {
    // Null when no left parenthesis token is among the children.
    return findChildByType(OCTokenTypes.LPAR);
  }

  @NotNull
  public List<OCExpression> getArguments() {
    // Only direct children that are expressions count, so commas and parentheses drop out; with no
    // arguments the list is empty and fixed-size.
    return Arrays.asList(findChildrenByClass(OCExpression.class));
  }

  @NotNull
  public List<OCType> getArgumentTypes() {
    List<OCType> result = new ArrayList<OCType>();
    // One type per argument, in source order, taken from each argument's own getType rather than
    // getResolvedType.
    for (OCExpression argument : getArguments()) result.add(argument.getType());
    return result;
  }

  public PsiElement getRightPar() {
    return findChildByType(OCTokenTypes.RPAR);
  }
}
