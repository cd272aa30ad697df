// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<A, B>(first, second);
  }

  public static <T> T getFirst(Pair<T, ?> pair) {
    return pair == null ? null : pair.first;
  }

  public static <T> T getSecond(Pair<?, T> pair) {
    return pair == null ? null : pair.second;
  }

  public boolean equals(Object o) {
    return o instanceof Pair && java.util.Objects.equals(first, ((Pair)o).first) && java.util.Objects.equals(second, ((Pair)o).second);
  }

  public int hashCode() {
    return java.util.Objects.hash(first, second);
  }

  public String toString() {
    return "<" + first + "," + second + ">";
  }

  private static final Pair EMPTY = new Pair<Object, Object>(null, null);

  public static <A, B> Pair<A, B> empty() {
    //noinspection unchecked
    return EMPTY;
  }
}
