package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.util.ProcessingContext;

/**
 * What the types built of other types share: they are known by their text, and a value fits
 * them by the common assignability rules.
 */
abstract class JSTypeBaseImpl implements JSType {
  private final JSTypeSource mySource;

  JSTypeBaseImpl(JSTypeSource source) {
    mySource = source;
  }

  public String getResolvedTypeText() {
    // Nothing is resolved here: the resolved text is the written text.
    return getTypeText();
  }

  public boolean isMatchedByTypeText(String typeText) {
    // An exact text match: "?int" is not matched by "int".
    return getTypeText().equals(typeText);
  }

  public JSClass resolveClass() {
    return null;
  }

  public JSTypeSource getSource() {
    return mySource;
  }

  public boolean isDirectlyAssignableType(JSType rightSide, ProcessingContext context) {
    return JSTypeCastUtil.isDirectlyAssignableTypeCommon(this, rightSide, context).isAssignable();
  }

  public boolean isEquivalentTo(JSType type) {
    // Needs the same class and the same text, so a union and a decorated type with equal text
    // still differ. Null is never equivalent.
    return type != null && type.getClass() == getClass() && getTypeText().equals(type.getTypeText());
  }

  public String toString() {
    return getTypeText();
  }
}
