// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Which libraries each file or folder of a project uses (null: the whole project).
package com.intellij.ide.scriptingContext;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ScriptingLibraryMappings {
  private final Map<VirtualFile, Set<String>> myMappings = new HashMap<VirtualFile, Set<String>>();

  public void associate(VirtualFile file, String libraryName) {
    if (!myMappings.containsKey(file)) myMappings.put(file, new LinkedHashSet<String>());
    myMappings.get(file).add(libraryName);
  }

  public void disassociate(VirtualFile file, String libraryName) {
    if (myMappings.containsKey(file)) myMappings.get(file).remove(libraryName);
  }

  /** Whether a file, folder or the project uses the library. */
  public boolean containsLibrary(com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryModel library) {
    for (Set<String> names : myMappings.values()) {
      if (names.contains(library.getName())) return true;
    }
    return false;
  }
}
