package com.intellij.ide.license.impl;

/**
 * A license that can't be used; the subclasses tell why.
 */
public class ValidationFailedException extends Exception {
  public ValidationFailedException() {
  }

  /**
   * Also used with the I/O message when the license server can't be reached.
   */
  public ValidationFailedException(String message) {
    super(message);
  }
}
