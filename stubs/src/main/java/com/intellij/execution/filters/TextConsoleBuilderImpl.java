// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Its consoles print to the standard output.
package com.intellij.execution.filters;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

public class TextConsoleBuilderImpl extends TextConsoleBuilder {
  private final Project myProject;
  private final List<Filter> myFilters = new ArrayList<Filter>();

  public TextConsoleBuilderImpl(Project project) {
    myProject = project;
  }

  public ConsoleView getConsole() {
    ConsoleView console = createConsole();
    for (Filter each : myFilters) console.addMessageFilter(each);
    return console;
  }

  /**
   * A console that prints the process's output to the standard output.
   */
  protected ConsoleView createConsole() {
    return new ConsoleView() {
      public void attachToProcess(ProcessHandler handler) {
        handler.addProcessListener(new ProcessAdapter() {
          @Override
          public void onTextAvailable(ProcessEvent event, Key outputType) {
            System.out.print(event.getText());
          }
        });
      }

      public void addMessageFilter(Filter filter) {
      }

      public void print(String text) {
        System.out.print(text);
      }
    };
  }

  public void addFilter(Filter filter) {
    myFilters.add(filter);
  }

  public Project getProject() {
    return myProject;
  }
}
