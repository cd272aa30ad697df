// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Collects the parameters that the update request would carry.
package com.intellij.openapi.updateSettings.impl;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateChecker {
  public static String ADDITIONAL_REQUEST_OPTIONS = "";
  private static final Map<String, String> ourUpdateParameters = new LinkedHashMap<String, String>();

  public static void addUpdateRequestParameter(String name, String value) {
    // Only stored here; no update request is sent.
    ourUpdateParameters.put(name, value);
  }
}
