// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.components.impl.stores;

import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.vfs.VirtualFile;

public interface IProjectStore {
  VirtualFile getProjectBaseDir();

  default StorageScheme getStorageScheme() {
    return StorageScheme.DEFAULT;
  }
}
