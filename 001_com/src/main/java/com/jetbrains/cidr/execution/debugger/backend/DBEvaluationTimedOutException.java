package com.jetbrains.cidr.execution.debugger.backend;

/**
 * An expression whose evaluation got no answer in time.
 */
public class DBEvaluationTimedOutException extends DBTimedOutException {
  public DBEvaluationTimedOutException(String expression) {
    // E.g. expression x + 1 gives: Evaluation of 'x + 1' timed out.
    super("Evaluation of '" + expression + "' timed out");
  }
}
