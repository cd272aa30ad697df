// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A library of script files: its name, source and compact files, documentation URLs.
package com.intellij.openapi.roots.libraries.scripting;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ScriptingLibraryModel {
  private final String myName;
  private final Set<VirtualFile> mySourceFiles;
  private final Set<VirtualFile> myCompactFiles;
  private final boolean myPredefined;

  /**
   * The doc URLs are dropped, unlike the platform's model, which keeps them.
   */
  public ScriptingLibraryModel(String name, VirtualFile[] sourceFiles, VirtualFile[] compactFiles, String[] docUrls, boolean isPredefined) {
    myName = name;
    mySourceFiles = new LinkedHashSet<VirtualFile>(Arrays.asList(sourceFiles));
    myCompactFiles = new LinkedHashSet<VirtualFile>(Arrays.asList(compactFiles));
    myPredefined = isPredefined;
  }

  public boolean isPredefined() {
    return myPredefined;
  }

  public String getName() {
    return myName;
  }

  public Set<VirtualFile> getSourceFiles() {
    return mySourceFiles;
  }

  public Set<VirtualFile> getCompactFiles() {
    return myCompactFiles;
  }
}
