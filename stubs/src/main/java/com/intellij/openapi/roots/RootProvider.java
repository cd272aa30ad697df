// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;

public interface RootProvider {
  String[] getUrls(OrderRootType rootType);

  VirtualFile[] getFiles(OrderRootType rootType);

  void addRootSetChangedListener(RootSetChangedListener listener);

  void addRootSetChangedListener(RootSetChangedListener listener, Disposable parentDisposable);

  void removeRootSetChangedListener(RootSetChangedListener listener);

  interface RootSetChangedListener {
    void rootSetChanged(RootProvider wrapper);
  }
}
