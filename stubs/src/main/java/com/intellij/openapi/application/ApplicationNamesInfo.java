// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
  private static final ApplicationNamesInfo ourInstance = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return ourInstance;
  }

  public String getProductName() {
    // Read from a system property here, not from the platform's product info.
    return System.getProperty("idea.product.name", "Objective-C IDE");
  }
}
