package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

/**
 * A type known by its name, such as Array or HTMLDocument.
 */
public class JSTypeImpl implements JSType {
  private final String myName;
  private final JSTypeSource mySource;
  /** Where the name is looked up. */
  final PsiElement scope;

  public JSTypeImpl(String name, JSTypeSource source) {
    myName = name;
    mySource = source;
    // Null when there is no source or the source has no element.
    scope = source == null ? null : source.getSourceElement();
  }

  /** One of the primitive types when the name is one, else a named type. */
  public static JSType createType(String name, JSTypeSource source) {
    // A null source means the primitive lookup gets no element either.
    JSType primitive = JSPrimitiveTypeImpl.getPrimitiveType(name, source == null ? null : source.getSourceElement());
    return primitive != null ? primitive : new JSTypeImpl(name, source);
  }

  public String getResolvedTypeText() {
    return myName;
  }

  public String getTypeText() {
    return myName;
  }

  public boolean isMatchedByTypeText(String typeText) {
    // An exact match: "flash.utils.Dictionary" is not matched by "Dictionary".
    return myName.equals(typeText);
  }

  public JSClass resolveClass() {
    return null;
  }

  public JSTypeSource getSource() {
    return mySource;
  }

  public boolean isDirectlyAssignableType(JSType rightSide, ProcessingContext context) {
    // * fits every named type; otherwise only a type whose text is this name.
    return rightSide == ANY || isEquivalentTo(rightSide);
  }

  public boolean isEquivalentTo(JSType type) {
    // Unlike JSTypeBaseImpl, the other type's class is not compared, only its text.
    return type != null && myName.equals(type.getTypeText());
  }

  public String toString() {
    return myName;
  }
}
