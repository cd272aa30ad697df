/*
 * Callback pair that AMDeviceManager publishes on its message-bus topic when a device is attached
 * or detached.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import org.jetbrains.annotations.NotNull;

public interface AMDeviceListener {

  void deviceAttached(@NotNull AMDevice device);

  void deviceDetached(@NotNull AMDevice device);
}
