// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The libraries of a scripting language in a project: the predefined ones and those the user
// made (kept while the program runs), each a ScriptingLibraryModel of source and compact files.
package com.intellij.openapi.roots.libraries.scripting;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ScriptingLibraryManager {
  public enum LibraryLevel { GLOBAL, PROJECT }

  private final Map<String, ScriptingLibraryModel> myLibraries = new LinkedHashMap<String, ScriptingLibraryModel>();
  private boolean myInitialized;

  /**
   * The project and library type are ignored in this stub, which keeps its libraries in memory,
   * unlike the platform class, which uses them to find the project's library table.
   */
  protected ScriptingLibraryManager(Project project, LibraryType libraryType) {
  }

  protected abstract void initPredefinedLibraries();

  private synchronized Map<String, ScriptingLibraryModel> libraries() {
    if (!myInitialized) {
      myInitialized = true;
      initPredefinedLibraries();
    }
    return myLibraries;
  }

  public void createPredefinedLibrary(String name, VirtualFile[] sourceFiles, VirtualFile[] compactFiles, String[] docUrls) {
    myLibraries.put(name, new ScriptingLibraryModel(name, sourceFiles, compactFiles, docUrls, true));
  }

  public ScriptingLibraryModel createLibrary(String name, VirtualFile[] sourceFiles, VirtualFile[] compactFiles, String[] docUrls) {
    ScriptingLibraryModel library = new ScriptingLibraryModel(name, sourceFiles, compactFiles, docUrls, false);
    libraries().put(name, library);
    return library;
  }

  /** A library of the one source file at the URL (file:...). */
  public ScriptingLibraryModel createSourceLibrary(String name, String sourceUrl, String docUrl, LibraryLevel level) {
    VirtualFile file;
    try {
      file = VfsUtil.findFileByURL(new URL(sourceUrl));
    }
    catch (MalformedURLException e) {
      file = null;
    }
    return createLibrary(name, file == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{file}, VirtualFile.EMPTY_ARRAY,
                         docUrl == null ? new String[0] : new String[]{docUrl});
  }

  /**
   * This stub's commit does nothing, because libraries made here are added to the map at once; in
   * the platform, created libraries go into a modifiable model and only take effect when
   * commitChanges runs.
   */
  public void commitChanges() {
  }

  public ScriptingLibraryModel getLibraryByName(String name) {
    return libraries().get(name);
  }

  public LibraryTable getLibraryTable() {
    return new LibraryTable() {
      public Library getLibraryByName(final String name) {
        final ScriptingLibraryModel model = ScriptingLibraryManager.this.getLibraryByName(name);
        return model == null ? null : new Library() {
          public String getName() {
            return name;
          }

          public VirtualFile[] getFiles(OrderRootType rootType) {
            List<VirtualFile> files = new ArrayList<VirtualFile>(rootType == OrderRootType.CLASSES ? model.getCompactFiles() : model.getSourceFiles());
            return files.toArray(new VirtualFile[files.size()]);
          }
        };
      }
    };
  }

  /** A file of the libraries with the name, or null. */
  public VirtualFile getMatchingFile(String fileName) {
    for (ScriptingLibraryModel library : libraries().values()) {
      for (VirtualFile file : library.getSourceFiles()) if (file.getName().equals(fileName)) return file;
      for (VirtualFile file : library.getCompactFiles()) if (file.getName().equals(fileName)) return file;
    }
    return null;
  }

  public List<String> getLibraryNames() {
    return new ArrayList<String>(libraries().keySet());
  }

  public ScriptingLibraryModel[] getLibraries() {
    return libraries().values().toArray(new ScriptingLibraryModel[0]);
  }
}
