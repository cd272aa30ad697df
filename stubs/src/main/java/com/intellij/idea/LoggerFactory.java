// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Gives the loggers, which write to standard error.
package com.intellij.idea;

import com.intellij.openapi.diagnostic.Logger;

public class LoggerFactory {
  private static final LoggerFactory ourInstance = new LoggerFactory();

  public static LoggerFactory getInstance() {
    return ourInstance;
  }

  public Logger getLoggerInstance(String category) {
    return Logger.getInstance(category);
  }
}
