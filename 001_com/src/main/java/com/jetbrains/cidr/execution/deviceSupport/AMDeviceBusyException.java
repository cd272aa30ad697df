/*
 * Exception for a device that is already locked; the second constructor names the device in its
 * message.
 */
package com.jetbrains.cidr.execution.deviceSupport;

public class AMDeviceBusyException extends AMDeviceException {
  public AMDeviceBusyException() {
    super("Device is busy");
  }

  public AMDeviceBusyException(AMDevice device) {
    super("Device " + device.getName() + " is busy");
  }
}
