// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory ourInstance = new TextConsoleBuilderFactory();

  public static TextConsoleBuilderFactory getInstance() {
    return ourInstance;
  }

  public TextConsoleBuilder createBuilder(Project project) {
    return new TextConsoleBuilderImpl(project);
  }
}
