/*
 * Project service that manages JavaScript scripting libraries. It registers every predefined
 * library from JSPredefinedLibraryProvider as a predefined library of the project. It also answers
 * name and file queries against that same provider set, and converts file collections to arrays.
 */
package com.intellij.lang.javascript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryManager;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryModel;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSLibraryManager extends ScriptingLibraryManager {

  public JSLibraryManager(Project project) {
    super(project, JSLibraryType.getInstance());
  }

  /**
   * Linear scan with an exact, case-sensitive name comparison; a null name matches nothing and
   * gives false.
   */
  public boolean isPredefinedLibrary(String libraryName) {
    for (ScriptingLibraryModel library : JSPredefinedLibraryProvider.getAllPredefinedLibraries()) {
      if (library.getName().equals(libraryName)) return true;
    }

    return false;
  }

  /**
   * Copies each provider model's name, source files and compact files into a predefined library,
   * with no documentation URLs.
   */
  protected void initPredefinedLibraries() {
    // predefined libraries
    for (ScriptingLibraryModel library : JSPredefinedLibraryProvider.getAllPredefinedLibraries()) {
      createPredefinedLibrary(
        library.getName(),
        toFileArray(library.getSourceFiles()),
        toFileArray(library.getCompactFiles()),
        ArrayUtil.EMPTY_STRING_ARRAY);
    }
  }

  @NotNull
  public static VirtualFile[] toFileArray(@NotNull Collection<VirtualFile> collection) {
    if (collection == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/lang/javascript/library/JSLibraryManager.toFileArray must not be null");
    }
    if (collection.isEmpty()) {
      final VirtualFile[] files = VirtualFile.EMPTY_ARRAY;
      if (files != null) return files;
    } else {
      final VirtualFile[] files = collection.toArray(new VirtualFile[collection.size()]);
      if (files != null) return files;
    }
    throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/library/JSLibraryManager.toFileArray must not return null");
  }

  /**
   * Comes straight from the providers, so it matches the libraries that initPredefinedLibraries
   * registers.
   */
  public Set<VirtualFile> getPredefinedLibraryFiles() {
    return JSPredefinedLibraryProvider.getAllPredefinedLibraryFiles();
  }
}
