package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.template.Template;

import org.jetbrains.annotations.NotNull;

/**
 * Lookup item for a CSS function; two items are equal exactly when their function names are equal.
 */
public class FunctionUserLookup extends MyUserLookupBase {
  private final String myFunctionName;

  public FunctionUserLookup(@NotNull String functionName) {
    myFunctionName = functionName;
  }

  String getDefaultValue() {
    return "";
  }

  String getSuffix() {
    return "\")";
  }

  public String getPresentation() {
    return myFunctionName;
  }

  void addAdditionalVariablesBefore(Template t) {
    // Emits the function name, the opening parenthesis and a double quote ahead of the template
    // variables; getSuffix closes the quote and the parenthesis.
    t.addTextSegment(myFunctionName + "(\"");
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FunctionUserLookup that = (FunctionUserLookup)o;

    if (!myFunctionName.equals(that.myFunctionName)) return false;

    return true;
  }

  public int hashCode() {
    // Seeding with the class hash keeps this hash apart from other lookup kinds built from the
    // same string.
    int result = FunctionUserLookup.class.hashCode();
    result = 31 * result + myFunctionName.hashCode();
    return result;
  }
}
