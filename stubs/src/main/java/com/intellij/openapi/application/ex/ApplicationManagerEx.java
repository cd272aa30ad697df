// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationManager;

public class ApplicationManagerEx extends ApplicationManager {
  public static ApplicationEx getApplicationEx() {
    return (ApplicationEx)getApplication();
  }
}
