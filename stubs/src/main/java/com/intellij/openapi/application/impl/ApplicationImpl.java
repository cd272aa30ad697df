// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Holds the application components that the launcher creates from the plug-in descriptor.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ApplicationListener;
import com.intellij.openapi.application.ex.ApplicationEx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationImpl implements ApplicationEx {
  private final Map<Class<?>, Object> myComponents = new LinkedHashMap<Class<?>, Object>();
  private final List<ApplicationListener> myListeners = new ArrayList<ApplicationListener>();

  public void registerComponent(Class<?> interfaceClass, Object component) {
    myComponents.put(interfaceClass, component);
  }

  public <T> T getComponent(Class<T> interfaceClass) {
    return interfaceClass.cast(myComponents.get(interfaceClass));
  }

  public void addApplicationListener(ApplicationListener listener) {
    myListeners.add(listener);
  }

  public void exit(boolean force, boolean allowListenersToCancel) {
    for (ApplicationListener listener : myListeners) {
      listener.applicationExiting();
    }
    System.exit(0);
  }
}
