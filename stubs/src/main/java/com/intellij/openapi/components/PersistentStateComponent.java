// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
