// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class DefaultModificationTracker implements ModificationTracker {
  private volatile long myCount;

  public void incModificationCount() {
    myCount++;
  }

  public long getModificationCount() {
    return myCount;
  }
}
