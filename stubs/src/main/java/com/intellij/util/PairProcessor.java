// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
