// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

public abstract class ReadAction<T> {
  protected abstract void run(Result<T> result) throws Throwable;

  public Result<T> execute() {
    Result<T> result = new Result<T>();
    try {
      // Runs without the read lock the platform's read action takes.
      run(result);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Throwable t) {
      throw new RuntimeException(t);
    }
    return result;
  }
}
