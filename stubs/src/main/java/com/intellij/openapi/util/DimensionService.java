// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Sizes of windows and panels remembered by key for the session.
package com.intellij.openapi.util;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

public class DimensionService {
  private static final DimensionService ourInstance = new DimensionService();
  private final Map<String, Dimension> mySizes = new HashMap<String, Dimension>();

  public static DimensionService getInstance() {
    return ourInstance;
  }

  public Dimension getSize(String key) {
    return mySizes.get(key);
  }

  public void setSize(String key, Dimension size) {
    // Kept in memory only, unlike the platform, which saves sizes between sessions.
    mySizes.put(key, size);
  }
}
