/*
 * Lists the bundled JavaScript definition libraries and resolves their file names to virtual
 * files, using class resources that sit beside Marker. getPredefinedLibraries builds one library
 * model per table row. getPredefinedLibraryFiles returns the union of every row's files.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.index.predefined.Marker;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryModel;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.HashSet;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JSCorePredefinedLibrariesProvider extends JSPredefinedLibraryProvider {
  /**
   * Each row holds the library name at index 0, followed by one or more resource file names;
   * getFiles reads from index 1, so a row may list several files.
   */
  private static final String[][] ourPredefinedLibraries = {
      {"AJAX", "AJAX.js"},
      {"DHTML", "DHTML.js"},

      {"DOM Core", "DOMCore.js"},
      {"DOM Events", "DOMEvents.js"},
      {"DOM XPath", "DOMXPath.js"},
      {"DOM Traversal And Range", "DOMTraversalAndRange.js"},

      {"EcmaScript L5", "EcmaScript5.js"},
      {"HTML 5", "HTML5.js"},
      {"EcmaScript", "ECMAScript.js2"},
      {"EcmaScript Additional", "ECMAScript_Additional.js2"},
      {"EcmaScript for XML", "E4X.js2"},
  };

  public ScriptingLibraryModel[] getPredefinedLibraries() {
    final List<ScriptingLibraryModel> predefinedLibraries = new ArrayList<ScriptingLibraryModel>();

    for (String[] libDef : ourPredefinedLibraries) {
      assert libDef.length >= 2;
      final String libName = libDef[0];

      final Set<VirtualFile> libFiles = getFiles(libDef);

      // Each model holds only source files, with no compact files or documentation URLs.
      predefinedLibraries.add(new ScriptingLibraryModel(
        libName,
        libFiles.toArray(new VirtualFile[libFiles.size()]),
        VirtualFile.EMPTY_ARRAY,
        ArrayUtil.EMPTY_STRING_ARRAY, true));
    }

    return predefinedLibraries.toArray(new ScriptingLibraryModel[predefinedLibraries.size()]);
  }

  public Set<VirtualFile> getPredefinedLibraryFiles() {
    final Set<VirtualFile> libFiles = new HashSet<VirtualFile>();

    for(String[] libDef:ourPredefinedLibraries) {
      libFiles.addAll(getFiles(libDef));
    }
    return libFiles;
  }

  private static Set<VirtualFile> getFiles(final String[] libDef) {
    assert libDef.length >= 2;
    final Set<VirtualFile> libFiles = new HashSet<VirtualFile>();

    for (int i = 1; i < libDef.length; i++) {
      final VirtualFile file = getPredefinedLibFile(libDef[i]);
      // A resource whose URL has no matching virtual file is skipped, so a library can end up with
      // fewer files than its row names.
      if (file != null) {
        libFiles.add(file);
      }
    }
    return libFiles;
  }

  private static VirtualFile getPredefinedLibFile(String libFileName) {
    final Class<Marker> markerClass = Marker.class;
    final URL libFileUrl = markerClass.getResource(libFileName);
    // A missing resource fails this assertion only when assertions are enabled.
    assert libFileUrl != null : "Can not find " + libFileName + ", the installation is possibly broken.";

    return VfsUtil.findFileByURL(libFileUrl);
  }
}
