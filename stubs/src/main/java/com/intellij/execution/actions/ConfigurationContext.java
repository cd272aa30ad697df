// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.actions;

import com.intellij.execution.Location;

/** Where a run configuration is asked for: the element at the caret. */
public class ConfigurationContext {
  private final Location<?> myLocation;

  public ConfigurationContext(Location<?> location) {
    myLocation = location;
  }

  public Location<?> getLocation() {
    return myLocation;
  }
}
