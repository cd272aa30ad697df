/*
 * Plain mutable holder for a device's bundle path, iOS version and socket string.
 */
package com.jetbrains.cidr.execution.deviceSupport;

public class AMDeviceDebugInfo {
  public String bundlePathOnDevice;

  public String iosVersion;

  public String socket;
}
