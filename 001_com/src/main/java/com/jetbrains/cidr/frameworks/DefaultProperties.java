package com.jetbrains.cidr.frameworks;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.plist.Plist;

import org.jetbrains.annotations.NotNull;

/**
 * The build settings an SDK declares in the "DefaultProperties" of its SDKSettings.plist.
 */
class DefaultProperties {
  @NotNull final Dictionary defaultProperties;

  DefaultProperties(@NotNull Plist spec) {
    // A spec without DefaultProperties gets the shared EMPTY_DICTIONARY, which must not be written
    // to.
    defaultProperties = spec.getDictionary("DefaultProperties", Dictionary.EMPTY_DICTIONARY);
  }
}
