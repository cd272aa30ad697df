// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.roots.RootProvider;
import com.intellij.openapi.vfs.VirtualFile;

public interface Sdk {
  SdkTypeId getSdkType();

  String getName();

  String getVersionString();

  String getHomePath();

  VirtualFile getHomeDirectory();

  RootProvider getRootProvider();

  SdkModificator getSdkModificator();

  SdkAdditionalData getSdkAdditionalData();

  Object clone() throws CloneNotSupportedException;
}
