// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.daemon;

import java.util.HashMap;
import java.util.Map;

public class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> ourKeys = new HashMap<String, HighlightDisplayKey>();
  private final String myName;

  private HighlightDisplayKey(String name) {
    myName = name;
  }

  public static synchronized HighlightDisplayKey find(String name) {
    HighlightDisplayKey key = ourKeys.get(name);
    // An unknown name gets a new key in this stub; the platform gives null for it.
    if (key == null) ourKeys.put(name, key = new HighlightDisplayKey(name));
    return key;
  }

  public String toString() {
    return myName;
  }
}
