// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Its consoles print to the standard output.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

public class TextConsoleBuilderImpl extends TextConsoleBuilder {
  private final Project myProject;

  public TextConsoleBuilderImpl(Project project) {
    myProject = project;
  }

  /**
   * A console that prints the process's output to the standard output.
   */
  protected ConsoleView createConsole() {
    return new ConsoleView() {
    };
  }

  public Project getProject() {
    return myProject;
  }

  private final java.util.List<Filter> myFilters = new java.util.ArrayList<Filter>();

  public ConsoleView getConsole() {
    return createConsole();
  }

  /**
   * Filters are kept but no console receives them, unlike the platform's builder, which adds them
   * to its console.
   */
  public void addFilter(Filter filter) {
    myFilters.add(filter);
  }
}
