package com.jetbrains.cidr.xcode;

import org.jetbrains.annotations.NotNull;

/**
 * A spec, plist or project file whose content is not what the reader expects.
 */
public class InvalidSpecException extends RuntimeException {
  public InvalidSpecException(String message) {
    super(message);
  }

  public InvalidSpecException(Throwable cause) {
    super(cause);
  }

  @NotNull
  public static InvalidSpecException unexpectedPListFormat(@NotNull Object plist) {
    return new InvalidSpecException("Unexpected plist format: " + plist);
  }
}
