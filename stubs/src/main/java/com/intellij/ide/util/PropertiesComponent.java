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

  private static final Map<com.intellij.openapi.project.Project, PropertiesComponent> ourProjectInstances =
    new java.util.WeakHashMap<com.intellij.openapi.project.Project, PropertiesComponent>();

  public static synchronized PropertiesComponent getInstance(com.intellij.openapi.project.Project project) {
    return ourProjectInstances.computeIfAbsent(project, p -> new PropertiesComponent());
  }

  public String getValue(String name, String defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : value;
  }

  public String getValue(String name) {
    return myValues.get(name);
  }
}
