/*
 * Wraps the cause of a failed save, taking over its message.
 */
package com.intellij.ide.license.policy;

public class TargetSaveException extends Exception {
  public TargetSaveException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
