// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static Application ourApplication;

  public static Application getApplication() {
    // Null until setApplication is called.
    return ourApplication;
  }

  public static void setApplication(Application application) {
    ourApplication = application;
  }
}
