// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.internal.statistic.beans;

public class UsageDescriptor {
  public UsageDescriptor(String key, int value) {
  }
}
