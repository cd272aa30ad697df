// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

public interface Application {
  void addApplicationListener(ApplicationListener listener);

  <T> T getComponent(Class<T> interfaceClass);
}
