// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

public class EmptyExpression extends Expression {
  public Result calculateResult(ExpressionContext context) {
    return null;
  }
}
