/*
 * Reads the function's current signature afresh on each call; nothing is cached, so getParameters
 * builds a new list every time.
 */
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature a function has now: its name, parameters and return type (none for a
 * constructor).
 */
public class JSMethodDescriptor {
  private final JSFunction myFunction;
  private final boolean myConstructor;

  public JSMethodDescriptor(JSFunction function, boolean constructor) {
    myFunction = function;
    myConstructor = constructor;
  }

  public JSFunction getMethod() {
    return myFunction;
  }

  public String getName() {
    return myFunction.getName();
  }

  public List<JSParameterInfo> getParameters() {
    JSParameter[] parameters = myFunction.getParameterList().getParameters();
    List<JSParameterInfo> result = new ArrayList<JSParameterInfo>(parameters.length);
    for (int i = 0; i < parameters.length; i++) {
      // Each parameter's position becomes its old index, and the value passed at the calls is
      // empty, because it already exists. The Change Signature dialog relies on this index
      // matching the position.
      result.add(new JSParameterInfo(parameters[i].getName(), parameters[i].getTypeString(), parameters[i].getInitializerText(), "", i));
    }
    return result;
  }

  public String getReturnType() {
    // A constructor reports no return type, whatever the function holds.
    return myConstructor ? null : myFunction.getReturnTypeString();
  }
}
