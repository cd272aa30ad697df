// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A project over a folder of real files; components are registered by the launcher.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.components.impl.stores.IProjectStore;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;

import java.util.HashMap;
import java.util.Map;

public class ProjectImpl extends UserDataHolderBase implements ProjectEx {
  private String myName;
  private final VirtualFile myBaseDir;
  private final Map<Class<?>, Object> myComponents = java.util.Collections.synchronizedMap(new HashMap<Class<?>, Object>());

  public ProjectImpl(String name, VirtualFile baseDir) {
    myName = name;
    myBaseDir = baseDir;
  }

  public String getName() {
    return myName;
  }

  public VirtualFile getBaseDir() {
    return myBaseDir;
  }

  public <T> void registerComponent(Class<T> interfaceClass, T component) {
    myComponents.put(interfaceClass, component);
  }

  public <T> T getComponent(Class<T> interfaceClass) {
    return interfaceClass.cast(myComponents.get(interfaceClass));
  }

  /**
   * Always false here, unlike the platform's project, which reports true once disposed.
   */
  public boolean isDisposed() {
    return false;
  }

  private final MessageBus myMessageBus = new MessageBusImpl();

  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  public String getLocationHash() {
    return myName + Integer.toHexString(myBaseDir == null ? 0 : myBaseDir.getPath().hashCode());
  }

  public IProjectStore getStateStore() {
    return () -> myBaseDir;
  }

  public void setProjectName(String name) {
    myName = name;
  }

  /** Saves the project's settings: each component or service that saves its own (SettingsSavingComponent). */
  public void save() {
    for (Object each : myComponents.values()) {
      if (each instanceof com.intellij.openapi.components.SettingsSavingComponent) ((com.intellij.openapi.components.SettingsSavingComponent)each).save();
    }
  }
}
