// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A library of script files: its name, source and compact files, documentation URLs.
package com.intellij.openapi.roots.libraries.scripting;

import com.intellij.openapi.vfs.VirtualFile;

public class ScriptingLibraryModel {
  private final String myName;
  private final VirtualFile[] mySourceFiles;
  private final boolean myPredefined;

  public ScriptingLibraryModel(String name, VirtualFile[] sourceFiles, VirtualFile[] compactFiles, String[] docUrls, boolean isPredefined) {
    myName = name;
    mySourceFiles = sourceFiles;
    myPredefined = isPredefined;
  }

  public String getName() {
    return myName;
  }

  public VirtualFile[] getSourceFiles() {
    return mySourceFiles;
  }

  public boolean isPredefined() {
    return myPredefined;
  }
}
