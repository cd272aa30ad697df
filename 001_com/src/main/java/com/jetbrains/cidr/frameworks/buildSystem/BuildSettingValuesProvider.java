package com.jetbrains.cidr.frameworks.buildSystem;

import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;

/**
 * One source of build setting values (a configuration, an .xcconfig, an SDK, a product type ...);
 * keys may carry conditions such as "OTHER_CFLAGS[sdk=iphoneos*]".
 */
public interface BuildSettingValuesProvider {
  /**
   * Only the values this source declares itself, with keys as written, conditions included.
   */
  @NotNull
  Dictionary getDeclaredBuildSettingValues();
}
