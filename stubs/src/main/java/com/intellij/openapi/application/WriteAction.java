// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

public abstract class WriteAction<T> {
  protected abstract void run(Result<T> result) throws Throwable;

  /**
   * Runs inside the application's write action.
   */
  public Result<T> execute() {
    final Result<T> result = new Result<T>();
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        try {
          WriteAction.this.run(result);
        }
        catch (RuntimeException e) {
          throw e;
        }
        catch (Throwable t) {
          throw new RuntimeException(t);
        }
      }
    });
    return result;
  }

  /** Starts a write action that lasts until the token is finished. */
  public static AccessToken start() {
    // Takes no lock here, unlike the platform, which acquires write access.
    return new AccessToken();
  }
}
