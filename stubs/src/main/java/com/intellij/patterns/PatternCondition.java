// Stand-in for the IDE platform's class of this name: one condition of a pattern (with()).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class PatternCondition<T> {
  private final String myDebugMethodName;

  public PatternCondition(String debugMethodName) {
    myDebugMethodName = debugMethodName;
  }

  public abstract boolean accepts(T t, ProcessingContext context);
}
