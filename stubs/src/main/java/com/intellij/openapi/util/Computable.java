// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();

  /** A value known beforehand. */
  class PredefinedValueComputable<T> implements Computable<T> {
    private final T myValue;

    public PredefinedValueComputable(T value) {
      myValue = value;
    }

    public T compute() {
      return myValue;
    }
  }

  /** A value computed on the first call and kept. */
  abstract class NotNullCachedComputable<T> implements Computable<T> {
    private T myValue;

    protected abstract T internalCompute();

    public T compute() {
      if (myValue == null) myValue = internalCompute();
      return myValue;
    }
  }
}
