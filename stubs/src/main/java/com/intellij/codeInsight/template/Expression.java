// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.template;

public abstract class Expression {
  public abstract Result calculateResult(ExpressionContext context);

  public Result calculateQuickResult(ExpressionContext context) {
    return calculateResult(context);
  }

  public com.intellij.codeInsight.lookup.LookupElement[] calculateLookupItems(ExpressionContext context) {
    return null;
  }
}
