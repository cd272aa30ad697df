// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.frame;

public class ImmediateFullValueEvaluator extends XFullValueEvaluator {
  private final String myFullValue;

  public ImmediateFullValueEvaluator(String fullValue) {
    myFullValue = fullValue;
  }

  public String getFullValue() {
    return myFullValue;
  }
}
