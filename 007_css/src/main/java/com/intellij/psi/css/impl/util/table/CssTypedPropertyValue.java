/*
 * Decides whether a term is of one named kind from the table, such as length or color. It checks
 * the term's CssTermType and, for a few kinds, its text. The constructor keeps the bare kind for
 * the checks and gives the parent the bracketed form, so the kind "length" becomes the node value
 * "<length>".
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.impl.CssTermTypes;
import com.intellij.xml.util.ColorSampleLookupValue;

import org.jetbrains.annotations.NonNls;

/**
 * A value of a kind rather than a keyword, written "<length>" in the property table: it takes
 * the terms of that kind.
 */
public class CssTypedPropertyValue extends CssPropertyValueImpl {
  private final String myValueType;

  public CssTypedPropertyValue(@NonNls String valueType) {
    super("<" + valueType + ">");
    myValueType = valueType;
  }

  public String getValueType() {
    return myValueType;
  }

  public boolean isValueBelongs(PsiElement element) {
    // Anything that is not a CssTerm never matches.
    if (!(element instanceof CssTerm)) return false;
    CssTermType type = ((CssTerm)element).getTermType();
    String text = element.getText().trim();
    if (myValueType.equals("length")) {
      // Length also takes plain number terms, so both 10px and 0 match.
      return type == CssTermTypes.LENGTH || type == CssTermTypes.NEGATIVE_LENGTH || isNumber(type);
    }
    if (myValueType.equals("percentage")) return type == CssTermTypes.PERCENTAGE || type == CssTermTypes.NEGATIVE_PERCENTAGE;
    // integer takes the same term types as number.
    if (myValueType.equals("number") || myValueType.equals("integer")) return isNumber(type);
    if (myValueType.equals("color")) {
      // Besides COLOR terms, a term whose text is a known color name also matches, e.g. red.
      return type == CssTermTypes.COLOR || ColorSampleLookupValue.getHexCodeForColorName(text) != null;
    }
    if (myValueType.equals("uri")) return type == CssTermTypes.URI;
    if (myValueType.equals("angle")) return type == CssTermTypes.ANGLE;
    if (myValueType.equals("time")) return type == CssTermTypes.TIME;
    if (myValueType.equals("frequency")) return type == CssTermTypes.FREQUENCY;
    if (myValueType.equals("flex")) return type == CssTermTypes.FLEX;
    if (myValueType.equals("shape")) return type == CssTermTypes.RECT;
    // counter also takes attr() terms.
    if (myValueType.equals("counter")) return type == CssTermTypes.COUNTER || type == CssTermTypes.ATTR;
    // Strings are recognised by their opening quote; the term type is not consulted here.
    if (myValueType.equals("string")) return text.startsWith("\"") || text.startsWith("'");
    if (myValueType.equals("identifier") || myValueType.equals("family-name")) {
      // identifier and family-name take identifiers and quoted strings, so both Arial and "Times
      // New Roman" match.
      return type == CssTermTypes.IDENT || text.startsWith("\"") || text.startsWith("'");
    }
    // Any other kind name matches nothing.
    return false;
  }

  private static boolean isNumber(CssTermType type) {
    return type == CssTermTypes.NUMBER || type == CssTermTypes.NEGATIVE_NUMBER;
  }
}
