// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
  Result<T> compute();

  class Result<T> {
    private final T myValue;
    private final Object[] myDependencyItems;

    public Result(T value, Object... dependencyItems) {
      myValue = value;
      myDependencyItems = dependencyItems;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<T>(value, dependencies);
    }

    public T getValue() {
      return myValue;
    }

    public Object[] getDependencyItems() {
      return myDependencyItems;
    }
  }
}
