// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

public interface InputValidator {
  boolean canClose(String inputString);
}
