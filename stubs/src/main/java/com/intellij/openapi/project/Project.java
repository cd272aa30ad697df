// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;

public interface Project extends UserDataHolder, Disposable {
  String getName();

  VirtualFile getBaseDir();

  <T> T getComponent(Class<T> interfaceClass);

  boolean isDisposed();

  com.intellij.util.messages.MessageBus getMessageBus();

  String getLocationHash();

  String DIRECTORY_STORE_FOLDER = ".idea";

  default String getBasePath() {
    return getBaseDir() == null ? null : getBaseDir().getPath();
  }
}
