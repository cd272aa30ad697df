// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.components;

public interface StoragePathMacros {
  String APP_CONFIG = "$APP_CONFIG$";
}
