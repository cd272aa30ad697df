/*
 * Execution exception for device failures, built either from a plain message or from an NSError's
 * localized description. A null string message is replaced by "Unknown device error".
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.execution.ExecutionException;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;

import org.jetbrains.annotations.Nullable;

public class AMDeviceException extends ExecutionException {
  private static final String UNKNOWN_DEVICE_ERROR = "Unknown device error";

  public AMDeviceException(String s) {
    this(s, null);
  }

  public AMDeviceException(String s, @Nullable Throwable throwable) {
    super(s == null ? UNKNOWN_DEVICE_ERROR : s, throwable);
  }

  /**
   * The NSError is only read here; releasing it is left to the caller, as throwNSError does.
   */
  public AMDeviceException(ID nsError) {
    super(Foundation.toStringViaUTF8(Foundation.invoke(nsError, "localizedDescription")));
  }
}
