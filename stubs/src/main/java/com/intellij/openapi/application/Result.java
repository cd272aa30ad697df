// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

public class Result<T> {
  protected T myResult;

  public final void setResult(T result) {
    myResult = result;
  }

  public T getResultObject() {
    return myResult;
  }
}
