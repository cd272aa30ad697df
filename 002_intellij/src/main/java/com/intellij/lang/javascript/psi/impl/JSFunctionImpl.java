/*
 * Function declaration element, and the base of function expressions through the protected
 * constructor. Its name comes from the named-element base, and its parameters and body from direct
 * children. It supplies presentation, kind and return-type answers for plain JavaScript.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSSourceElement;

public class JSFunctionImpl extends JSNamedElementImpl implements JSFunction {
  public JSFunctionImpl() {
    super(JSElementTypes.FUNCTION_DECLARATION);
  }

  protected JSFunctionImpl(com.intellij.psi.tree.IElementType type) {
    super(type);
  }

  /** Plain JavaScript has no class constructors: a function used with new is an ordinary function. */
  public boolean isConstructor() {
    return false;
  }

  public JSParameterList getParameterList() {
    return findChildByClass(JSParameterList.class);
  }

  public JSSourceElement[] getBody() {
    JSBlockStatement block = findChildByClass(JSBlockStatement.class);
    // A function with no block child gives an empty array; otherwise the block's direct statements
    // are returned.
    return block == null ? new JSSourceElement[0] : block.getStatements();
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSFunctionDeclaration(this);
  }

  /** The name with its parameters, located in its file. */
  public com.intellij.navigation.ItemPresentation getPresentation() {
    return new com.intellij.navigation.ItemPresentation() {
      public String getPresentableText() {
        // For function f(a, b) in app.js the text is f(a, b) and the location is (app.js).
        return getName() + getParameterList().getText();
      }

      public String getLocationString() {
        return "(" + getContainingFile().getName() + ")";
      }
    };
  }

  /** ECMAScript 4 attributes (public, static, ...); plain JavaScript has none. */
  public com.intellij.lang.javascript.psi.ecmal4.JSAttributeList getAttributeList() {
    return findChildByClass(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.class);
  }

  public FunctionKind getKind() {
    // Here isConstructor is false, so the kind is SIMPLE unless a subclass overrides isConstructor
    // or getKind.
    return isConstructor() ? FunctionKind.CONSTRUCTOR : FunctionKind.SIMPLE;
  }

  public boolean isGetProperty() {
    // True only when getKind yields GETTER, which this class's getKind does not.
    return getKind() == FunctionKind.GETTER;
  }

  public com.intellij.lang.javascript.psi.JSType getReturnType() {
    // Built from getReturnTypeString, which is null here, with this function as the source of the
    // type.
    return com.intellij.lang.javascript.psi.JSTypeUtils.createType(getReturnTypeString(), new com.intellij.lang.javascript.psi.types.JSTypeSource(this));
  }

  /** Plain JavaScript declares no types. */
  public String getReturnTypeString() {
    return null;
  }

  public com.intellij.psi.PsiElement getReturnTypeElement() {
    return null;
  }
}
