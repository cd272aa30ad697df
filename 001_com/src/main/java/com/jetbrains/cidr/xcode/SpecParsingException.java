package com.jetbrains.cidr.xcode;

/**
 * Text that cannot be parsed at all; the message names the place.
 */
public class SpecParsingException extends InvalidSpecException {
  /**
   * Callers that catch InvalidSpecException also catch this.
   */
  public SpecParsingException(String message) {
    super(message);
  }

  public SpecParsingException(Throwable cause) {
    super(cause);
  }
}
