/*
 * Thrown by AMDevice.connect when the native connect call returns a nonzero code.
 */
package com.jetbrains.cidr.execution.deviceSupport;

public class AMDeviceIsNotConnectedException extends AMDeviceException {
  public AMDeviceIsNotConnectedException(AMDevice device) {
    super("Device " + device.getName() + " is not connected");
  }
}
