// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public class IndexingDataKeys {
  public static final Key<VirtualFile> VIRTUAL_FILE = Key.create("Context virtual file");
}
