// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametersList implements Cloneable {
  private final List<String> myParameters = new ArrayList<String>();

  public void add(String parameter) {
    myParameters.add(parameter);
  }

  public void addAll(String... parameters) {
    addAll(Arrays.asList(parameters));
  }

  public void addAll(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  /**
   * Splits the string at unquoted blanks; double quotes group, and are dropped.
   */
  public void addParametersString(String parameters) {
    if (parameters == null) return;
    StringBuilder current = null;
    boolean quoted = false;
    for (char c : parameters.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
        if (current == null) current = new StringBuilder();
      }
      else if (Character.isWhitespace(c) && !quoted) {
        if (current != null) myParameters.add(current.toString());
        current = null;
      }
      else {
        if (current == null) current = new StringBuilder();
        current.append(c);
      }
    }
    if (current != null) myParameters.add(current.toString());
  }

  public List<String> getList() {
    return new ArrayList<String>(myParameters);
  }

  public List<String> getParameters() {
    return getList();
  }

  public void clearAll() {
    myParameters.clear();
  }

  @Override
  public String toString() {
    return myParameters.toString();
  }

  /**
   * The parameters joined with blanks, those with blanks in double quotes.
   */
  public String getParametersString() {
    StringBuilder result = new StringBuilder();
    for (String each : myParameters) {
      if (result.length() > 0) result.append(' ');
      result.append(each.contains(" ") ? '"' + each + '"' : each);
    }
    return result.toString();
  }
}
