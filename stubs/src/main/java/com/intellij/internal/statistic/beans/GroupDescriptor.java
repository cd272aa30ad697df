// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.internal.statistic.beans;

public class GroupDescriptor {
  private GroupDescriptor(String id) {
    myId = id;
  }

  public static GroupDescriptor create(String id) {
    return new GroupDescriptor(id);
  }

  private final String myId;

  public String getId() {
    return myId;
  }
}
