package com.jetbrains.objc.lang.completion;

import com.jetbrains.objc.symbols.OCSymbol;

/**
 * How high a symbol's variant ranks in completion; within one priority the symbol kinds decide
 * (OCSymbolKindWeigher).
 */
public enum OCCompletionPriority {
  NORMAL_PRIORITY(1);

  private final int myValue;

  OCCompletionPriority(int value) {
    myValue = value;
  }

  public int getValue() {
    return myValue;
  }

  /**
   * Every symbol gets NORMAL_PRIORITY, so within completion its kind alone sets its rank.
   */
  public static OCCompletionPriority getPriority(OCSymbol symbol) {
    return NORMAL_PRIORITY;
  }
}
