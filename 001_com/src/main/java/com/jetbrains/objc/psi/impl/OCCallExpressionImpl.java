/*
 * Types a function call by resolving the called expression to a function type and returning that
 * type's return type. For a C++ function template it first maps template parameters to types.
 * Explicit arguments written in the name fill the map first, and then each call argument's type is
 * deduced against the matching parameter type. The map is then substituted into the return type.
 * withParameters rewrites types so that the template's parameter names become parameter types
 * before deduction and substitution.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCCallExpression;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.HashMap;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCTemplateArgumentList;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.psi.types.OCTypeParameterType;
import com.jetbrains.objc.psi.types.visitors.OCTypeCloneVisitor;
import com.jetbrains.objc.psi.types.visitors.OCSimpleTypeSubstitution;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function call.
 */
public class OCCallExpressionImpl extends OCExpressionBase implements OCCallExpression {
  public OCCallExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCallExpression(this);
  }

  @Nullable
  public OCExpression getFunctionReferenceExpression() {
    // The callee is the first child expression.
    return findChildByClass(OCExpression.class);
  }

  /**
   * The return type of the function the call's expression resolves to, or of the function pointer
   * or block it holds; unknown for a name that resolves to no function (a macro, a function the
   * file does not see). A function template's has its parameters replaced by their arguments.
   */
  @NotNull
  @Override
  public OCType getType() {
    OCExpression function = getFunctionReferenceExpression();
    if (function == null) return super.getType();
    OCType type = function.getResolvedType();
    // A C++ reference is unwrapped first and then a pointer, so a reference to a function pointer
    // still reaches the function type.
    if (type instanceof OCCppReferenceType) type = ((OCCppReferenceType)type).getRefType().resolve(getContainingFile());
    if (type instanceof OCPointerType) type = ((OCPointerType)type).getRefType().resolve(getContainingFile());
    if (!(type instanceof OCFunctionType)) return super.getType();
    OCSymbol symbol = function instanceof OCReferenceExpression ? ((OCReferenceExpression)function).resolveToSymbol() : null;
    // A callee that is not a named template function, including one that is not a reference
    // expression, uses the function type's return type as it stands.
    if (!(symbol instanceof OCFunctionSymbol) || !((OCFunctionSymbol)symbol).isTemplateSymbol()) return ((OCFunctionType)type).getReturnType();
    OCFunctionSymbol template = (OCFunctionSymbol)symbol;
    // the template's parameters as the name gives them ("f<int>"), the others as the call's arguments deduce them
    HashMap<OCTypeParameterSymbol, OCTypeArgument> arguments = new HashMap<OCTypeParameterSymbol, OCTypeArgument>();
    List<OCTypeParameterSymbol> parameters = template.getTemplateParameters();
    OCReferenceElement name = ((OCReferenceExpression)function).getReferenceElement();
    // Explicit template arguments, such as the "<int>" in "f<int>(x)", are read from the callee's
    // name.
    OCTemplateArgumentList given = name != null ? PsiTreeUtil.getChildOfType(name, OCTemplateArgumentList.class) : null;
    OCTypeElement[] types = given != null ? PsiTreeUtil.getChildrenOfType(given, OCTypeElement.class) : new OCTypeElement[0];
    // Explicit arguments pair with parameters by position; extras on either side are ignored.
    for (int i = 0; i < types.length && i < parameters.size(); i++) arguments.put(parameters.get(i), types[i].getType());
    List<OCType> patterns = template.getType().getArgumentTypes();
    // Arguments are taken from this call's argument list, not from the callee.
    List<OCExpression> values = getArguments();
    // Each declared parameter type pairs with the call argument in the same position, stopping at
    // the shorter list. References are stripped from both sides first, so an argument of type int&
    // against "T&" deduces T as int.
    for (int i = 0; i < patterns.size() && i < values.size(); i++) {
      OCType pattern = withParameters(patterns.get(i), parameters);
      OCType argument = values.get(i).getResolvedType();
      OCSimpleTypeSubstitution.deduce(pattern instanceof OCCppReferenceType ? ((OCCppReferenceType)pattern).getRefType() : pattern,
                                      argument instanceof OCCppReferenceType ? ((OCCppReferenceType)argument).getRefType() : argument, arguments);
    }
    // For "template<class T> T max(T, T)" called as "max(1, 2)", T deduces to int, so the call's
    // type is int.
    return new OCSimpleTypeSubstitution(arguments).substitute(withParameters(template.getType().getReturnType(), parameters));
  }

  /** The type with the names of the template's parameters in it as the parameters. */
  @NotNull
  static OCType withParameters(@NotNull OCType type, @NotNull final List<OCTypeParameterSymbol> parameters) {
    // The clone visitor copies the type, replacing each reference whose name equals a template
    // parameter's name with that parameter's type; all other references stay as they are.
    return type.transformType(new OCTypeCloneVisitor(false) {
      @Override
      public OCType visitReferenceType(OCReferenceType type) {
        for (OCTypeParameterSymbol each : parameters) {
          // Names are compared as plain strings, and the first matching parameter wins.
          if (each.getName().equals(type.getName(null))) return new OCTypeParameterType(each);
        }
        return type;
      }
    });
  }

  @NotNull
  public List<OCExpression> getArguments() {
    // A call without an argument list child has no arguments.
    PsiElement list = findChildByType(OCElementTypes.ARGUMENT_LIST);
    if (list == null) return Collections.emptyList();
    List<OCExpression> result = new ArrayList<OCExpression>();
    for (PsiElement child = list.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only expression children are collected, so commas and parentheses are skipped.
      if (child instanceof OCExpression) result.add((OCExpression)child);
    }
    return result;
  }
}
