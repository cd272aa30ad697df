// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Holds the message filters of a test console and prints the process's output. A test's start in
// the output (the OCUnit report line "Test Case '-[CLASS METHOD]' started.", whose location is
// objc:-[CLASS METHOD]) also prints the places the registered test locators (<testSrcLocator>) give
// for it, where the test tree navigates from the test.
package com.intellij.execution.testframework.ui;

import com.intellij.execution.Location;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.idea.NavigationCommands;
import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.testIntegration.TestLocationProvider;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseTestsOutputConsoleView implements ConsoleView {
  private static final Pattern TEST_STARTED = Pattern.compile("Test Case '(-\\[\\w+ \\w+\\])' started\\.");
  private final List<Filter> myFilters = new ArrayList<Filter>();
  private final TestConsoleProperties myProperties;

  public BaseTestsOutputConsoleView(TestConsoleProperties properties) {
    myProperties = properties;
  }

  public void addMessageFilter(Filter filter) {
    // Filters are only stored; the printed output never passes through them, unlike the platform's
    // console.
    myFilters.add(filter);
  }

  public void attachToProcess(ProcessHandler processHandler) {
    ConsoleView.super.attachToProcess(processHandler);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        for (Matcher test = TEST_STARTED.matcher(event.getText()); test.find(); ) {
          List<String> places = ApplicationManager.getApplication().runReadAction(() -> places(test.group(1)));
          synchronized (System.out) {
            System.out.println("  " + test.group(1) + (places.isEmpty() ? ": no source found" : " at " + String.join("; ", places)));
          }
        }
      }
    });
  }

  private List<String> places(String test) {
    List<String> result = new ArrayList<String>();
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.testSrcLocator")) {
      TestLocationProvider locator = (TestLocationProvider)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      for (Location location : locator.getLocation("objc", test, myProperties.getProject())) {
        PsiElement element = location.getPsiElement();
        result.add(NavigationCommands.describe(element.getContainingFile(), element.getTextOffset()));
      }
    }
    return result;
  }
}
