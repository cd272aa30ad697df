package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A property of the table. Its value is an OR group of the alternatives the table lists; a
 * reference to another property ("<@border-color>") stands for that property's values and
 * makes this property a shorthand for it.
 */
public class CssPropertyDescriptorImpl implements CssPropertyDescriptor {
  @NonNls private static final String[] GLOBAL_VALUES = {"inherit", "initial", "unset"};
  private final String myName;
  private final CssPropertyValueImpl myValue;
  private final String[] myShorthands;

  public CssPropertyDescriptorImpl(@NotNull String name, @NotNull CssPropertyValueImpl value, @NotNull String[] shorthands) {
    myName = name;
    myValue = value;
    myShorthands = shorthands;
  }

  public String getPropertyName() {
    return myName;
  }

  public CssPropertyValue getValue() {
    return myValue;
  }

  public String[] getShorthands() {
    return myShorthands;
  }

  public boolean isValidValue(PsiElement term) {
    if (term instanceof CssTerm && term.getFirstChild() instanceof CssFunction) {
      String name = CssElementDescriptorFactory.withoutVendorPrefix(((CssFunction)term.getFirstChild()).getName().toLowerCase());
      // A var(), calc() or env() term, with or without a vendor prefix, is accepted for any
      // property without its arguments being checked.
      if (name.equals("var") || name.equals("calc") || name.equals("env")) return true;
    }
    // The CSS-wide keywords are valid for every property, in any case and with surrounding space.
    String text = term.getText().trim().toLowerCase();
    for (String global : GLOBAL_VALUES) {
      if (global.equals(text)) return true;
    }
    return myValue.isValueBelongs(term);
  }

  /** The completion context of the declaration's value: all its terms, the last one first. */
  public static CssCompletionContext buildFullContext(@NotNull CssDeclaration declaration) {
    CssCompletionContext context = null;
    CssTermList value = declaration.getValue();
    if (value != null) {
      // Each term becomes the new head, so the last term ends up first.
      for (CssTerm term : value.getTerms()) context = new CssCompletionContext(term, context);
    }
    // A declaration with no value or no terms gets an empty context, never null.
    return context != null ? context : new CssCompletionContext(null, null);
  }
}
