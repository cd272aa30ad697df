// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.evaluation;

public enum EvaluationMode {
  EXPRESSION, CODE_FRAGMENT
}
