package com.intellij.lang.javascript.library;

import com.intellij.ide.scriptingContext.ScriptingLibraryMappings;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Which JavaScript libraries each file or folder of the project uses (null: the whole project).
 */
public class JSLibraryMappings extends ScriptingLibraryMappings {
  /** With isLibrary, the name is a library's; it is used where the file is. */
  public void associate(VirtualFile file, String libraryName, boolean isLibrary) {
    associate(file, libraryName);
  }
}
