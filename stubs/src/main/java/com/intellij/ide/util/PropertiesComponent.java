// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.util;

import java.util.HashMap;
import java.util.Map;

public class PropertiesComponent {
  private static final PropertiesComponent ourInstance = new PropertiesComponent();
  private final Map<String, String> myValues = new HashMap<String, String>();

  public static PropertiesComponent getInstance() {
    return ourInstance;
  }

  public void setValue(String name, String value) {
    myValues.put(name, value);
  }
}
