// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A scope and the library files of a language: the roots its indexed-roots provider gives.
package com.intellij.openapi.roots.libraries.scripting;

import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.IndexedRootsProvider;

import java.util.Set;

public class ScriptingLibrariesScope extends GlobalSearchScope {
  private final GlobalSearchScope myBaseScope;
  private final Set<String> myRoots;

  public ScriptingLibrariesScope(GlobalSearchScope baseScope, Class<? extends IndexedRootsProvider> providerClass, Key libraryKey) {
    myBaseScope = baseScope;
    myRoots = ((IndexedRootsProvider)PluginDescriptor.instantiate(providerClass.getName())).getRootsToIndex();
  }

  public boolean contains(VirtualFile file) {
    return myBaseScope.contains(file) || myRoots.contains(file.getUrl());
  }

  public Project getProject() {
    return myBaseScope.getProject();
  }
}
