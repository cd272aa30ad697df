// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A template variable's expression whose value is a fixed text.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;

public class ConstantNode extends Expression {
  private final String myValue;

  public ConstantNode(String value) {
    myValue = value;
  }

  public Result calculateResult(ExpressionContext context) {
    return new TextResult(myValue);
  }
}
