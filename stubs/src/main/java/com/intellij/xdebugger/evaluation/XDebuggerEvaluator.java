// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;

public abstract class XDebuggerEvaluator {
  public abstract void evaluate(String expression, XEvaluationCallback callback, XSourcePosition expressionPosition);

  public void evaluate(String expression, XEvaluationCallback callback, XSourcePosition expressionPosition, EvaluationMode mode) {
    evaluate(expression, callback, expressionPosition);
  }

  public boolean isCodeFragmentEvaluationSupported() {
    return true;
  }

  public TextRange getExpressionRangeAtOffset(Project project, Document document, int offset, boolean sideEffectsAllowed) {
    return null;
  }

  public interface XEvaluationCallback {
    void evaluated(XValue result);

    void errorOccurred(String errorMessage);
  }
}
