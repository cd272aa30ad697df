// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }

  public IncorrectOperationException() {
    super();
  }
}
