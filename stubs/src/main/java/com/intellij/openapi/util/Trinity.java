// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

/**
 * No equals here, so instances compare by identity, unlike the platform.
 */
public class Trinity<A, B, C> {
  public final A first;
  public final B second;
  public final C third;

  public Trinity(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static <A, B, C> Trinity<A, B, C> create(A first, B second, C third) {
    return new Trinity<A, B, C>(first, second, third);
  }
}
