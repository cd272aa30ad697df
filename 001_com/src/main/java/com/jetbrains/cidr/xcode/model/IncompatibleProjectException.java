/*
 * Checked exception that only carries a message string.
 */
package com.jetbrains.cidr.xcode.model;

public class IncompatibleProjectException extends Exception {

  public IncompatibleProjectException(String message) {
    super(message);
  }
}
