// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.internal.statistic.beans;

public class UsageDescriptor {
  public UsageDescriptor(String key, int value) {
    myKey = key;
    myValue = value;
  }

  private final String myKey;
  private final int myValue;

  public String getKey() {
    return myKey;
  }

  public int getValue() {
    return myValue;
  }
}
