package com.jetbrains.cidr.execution.deviceSupport;

/**
 * Follows the stages of installing an application on a device.
 */
public interface AMDeviceProgressListener {
  /**
   * A stage's outcome and progress are reported through endStage.
   */
  void beginStage(String description);

  /**
   * @param fraction how much of the whole work is done, 0 when unknown
   */
  void endStage(boolean success, double fraction);
}
