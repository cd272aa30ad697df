// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots.ui.configuration.libraryEditor;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface LibraryEditor {
  VirtualFile[] getFiles(OrderRootType rootType);
}
