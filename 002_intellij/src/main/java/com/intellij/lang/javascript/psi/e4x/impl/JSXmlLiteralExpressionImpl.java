package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;

/**
 * An XML literal of ECMAScript for XML (E4X): <tag>...</tag> as a value.
 */
public class JSXmlLiteralExpressionImpl extends JSElementImpl implements JSLiteralExpression {
  /**
   * The element type is fixed, so every instance is an XML literal node.
   */
  public JSXmlLiteralExpressionImpl() {
    super(JSElementTypes.XML_LITERAL_EXPRESSION);
  }

  public void accept(JSElementVisitor visitor) {
    // An XML literal is visited as a literal, since there is no separate XML visit method.
    visitor.visitJSLiteralExpression(this);
  }
}
