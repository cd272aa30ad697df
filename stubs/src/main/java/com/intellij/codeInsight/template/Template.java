// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.template;

public interface Template {
  void addTextSegment(String text);

  void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt);

  void addVariable(Expression expression, boolean isAlwaysStopAt);

  void addEndVariable();

  void setToReformat(boolean toReformat);

  boolean isToReformat();

  String getTemplateText();

  /** Where editing starts, as offsets in the text: the first variable that stops, else the end. */
  int[] getStartRange();
}
