package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

/**
 * Smart completion: the variants whose value fits the type expected where the completion runs.
 */
public class JSSmartCompletionVariantsHandler {
  /** The context the assignability checks of one completion at the place share. */
  public static ProcessingContext initProcessingContext(PsiElement place) {
    // A fresh context for each completion; the place itself is not read.
    return new ProcessingContext();
  }

  /**
   * Whether the variant's value may be given where the expected type is: a variable's, a
   * property's or a global's value type, a function's return type. A variant whose type can't be
   * told does not fit; the any type fits everywhere.
   */
  public static boolean isAcceptableVariant(PsiElement variant, JSType expectedType, ProcessingContext context) {
    JSType type = getVariantType(variant);
    // NO_TYPE is turned down before the expected type is asked, so it never fits.
    return type != JSType.NO_TYPE && expectedType.isDirectlyAssignableType(type, context);
  }

  private static JSType getVariantType(PsiElement variant) {
    if (variant instanceof JSVariable) return ((JSVariable)variant).getType();
    if (variant instanceof JSFunction) return ((JSFunction)variant).getReturnType();
    // A property gives its value; a definition in an assignment gives the right side; anything
    // else has no type.
    JSExpression value = variant instanceof JSProperty ? ((JSProperty)variant).getValue() :
                         variant instanceof JSDefinitionExpression && variant.getParent() instanceof JSAssignmentExpression
                         ? ((JSAssignmentExpression)variant.getParent()).getROperand() : null;
    return value == null ? JSType.NO_TYPE : JSResolveUtil.getExpressionType(value);
  }
}
