package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which JavaScript libraries each file or folder of the project uses (null: the whole project).
 */
public class JSLibraryMappings {
  private final Map<VirtualFile, Set<String>> myMappings = new HashMap<VirtualFile, Set<String>>();

  /** With isLibrary, the name is a library's; it is used where the file is. */
  public void associate(VirtualFile file, String libraryName, boolean isLibrary) {
    if (!myMappings.containsKey(file)) myMappings.put(file, new LinkedHashSet<String>());
    myMappings.get(file).add(libraryName);
  }

  public void disassociate(VirtualFile file, String libraryName) {
    if (myMappings.containsKey(file)) myMappings.get(file).remove(libraryName);
  }
}
