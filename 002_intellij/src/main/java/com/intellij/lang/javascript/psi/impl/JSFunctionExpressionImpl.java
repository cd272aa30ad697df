package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;

public class JSFunctionExpressionImpl extends JSFunctionImpl implements JSFunctionExpression {
  public JSFunctionExpressionImpl() {
    super(JSElementTypes.FUNCTION_EXPRESSION);
  }

  /**
   * Its own name, or the name it is assigned to, initializes as a variable or defines as a
   * property: a.b = function () {} is b, var f = function () {} is f.
   */
  public String getName() {
    // The function's own name wins over any name it is assigned to.
    if (getNameIdentifier() != null) return super.getName();
    PsiElement parent = getParent();
    if (parent instanceof JSProperty) return ((JSProperty)parent).getName();
    if (parent instanceof JSVariable) return ((JSVariable)parent).getName();
    // Only a reference target counts: a.b = function () {} gives b. A target that is not a
    // reference gives null.
    if (parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getLOperand() instanceof JSDefinitionExpression) {
      JSExpression left = ((JSDefinitionExpression)((JSAssignmentExpression)parent).getLOperand()).getExpression();
      if (left instanceof JSReferenceExpression) return ((JSReferenceExpression)left).getReferencedName();
    }
    return null;
  }

  /** Rename writes the new name over its own, else over the name it is assigned to, or of the variable or property it is the value of. */
  public PsiElement setName(String name) {
    // A named function expression is renamed like any declaration.
    if (getNameIdentifier() != null) return super.setName(name);
    PsiElement parent = getParent();
    // The property or variable holding the function is renamed, because the expression itself has
    // no name to change.
    if (parent instanceof JSProperty || parent instanceof JSVariable) ((JSNamedElement)parent).setName(name);
    if (parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getLOperand() instanceof JSDefinitionExpression) {
      JSExpression left = ((JSDefinitionExpression)((JSAssignmentExpression)parent).getLOperand()).getExpression();
      // The reference the function is assigned to is renamed through its own rename handling.
      if (left instanceof JSReferenceExpression) ((JSReferenceExpression)left).handleElementRename(name);
    }
    // Returns this even when no parent form matched and nothing was renamed.
    return this;
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSFunctionExpression(this);
  }

  public com.intellij.lang.javascript.psi.JSFunction getFunction() {
    return this;
  }
}
