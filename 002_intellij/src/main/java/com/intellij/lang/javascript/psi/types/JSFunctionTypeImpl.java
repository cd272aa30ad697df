/*
 * Holds a function signature's parameter types and its optional return type, and prints them back
 * as type text.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A function's signature as a type: function(A, B):R.
 */
public class JSFunctionTypeImpl extends JSTypeBaseImpl {
  private final List<JSType> myParameters;
  private final JSType myReturnType;

  public JSFunctionTypeImpl(JSTypeSource source, List<JSType> parameters, JSType returnType) {
    super(source);
    myParameters = parameters;
    myReturnType = returnType;
  }

  @NotNull
  public String getTypeText() {
    StringBuilder text = new StringBuilder("function(");
    // Parameters A and B give function(A, B); no parameters give function().
    for (int i = 0; i < myParameters.size(); i++) text.append(i > 0 ? ", " : "").append(myParameters.get(i).getTypeText());
    text.append(')');
    // Without a return type the text ends at the parenthesis, as in function(A).
    if (myReturnType != null) text.append(':').append(myReturnType.getTypeText());
    return text.toString();
  }
}
