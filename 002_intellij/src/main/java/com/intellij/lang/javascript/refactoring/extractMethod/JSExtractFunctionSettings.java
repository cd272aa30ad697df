package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What Extract Function is asked to make: the function's name, whether it is a function
 * expression assigned to a member, its visibility and static-ness (ECMAScript 4), and the
 * parameters the extracted code's variables become.
 */
public interface JSExtractFunctionSettings {
  String getMethodName();

  boolean makeFunctionExpression();

  JSAttributeList.AccessType getAccessType();

  boolean makeStatic();

  /** Null for the parameters as the code's variables give them. */
  ParametersInfo getParametersInfo();

  /** The variables the extracted code reads from outside, and how each is passed. */
  class ParametersInfo {
    /**
     * Insertion order is kept, so parameters follow the order in which the variables were added.
     */
    public final Set<JSVariable> variables = new LinkedHashSet<JSVariable>();
    public final Map<JSVariable, ParameterInfo> variableOptions = new LinkedHashMap<JSVariable, ParameterInfo>();
  }

  /** The parameter a variable becomes: its name, type, whether it is passed at all, and its place. */
  class ParameterInfo {
    public final String name;
    public final String type;
    public final boolean used;
    /**
     * index is the parameter's place; when used is false, the variable is not passed.
     */
    public final int index;

    public ParameterInfo(String name, String type, boolean used, int index) {
      this.name = name;
      this.type = type;
      this.used = used;
      this.index = index;
    }
  }
}
