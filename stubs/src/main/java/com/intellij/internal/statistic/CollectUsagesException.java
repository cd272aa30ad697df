// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.internal.statistic;

public class CollectUsagesException extends Exception {
  public CollectUsagesException(String message) {
    super(message);
  }
}
