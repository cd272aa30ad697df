// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The stand-in builds no indexes in the background, so a project is never in dumb mode.
package com.intellij.openapi.project;

public class DumbServiceImpl {
  private static final DumbServiceImpl INSTANCE = new DumbServiceImpl();

  public static DumbServiceImpl getInstance(Project project) {
    return INSTANCE;
  }

  public boolean isDumb() {
    return false;
  }
}
