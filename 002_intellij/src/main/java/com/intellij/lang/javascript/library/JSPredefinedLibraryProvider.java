/*
 * Merges the IDE-bundled JavaScript libraries from every provider registered at the extension
 * point. One static helper collects each provider's library models and the other its files, and
 * both read the extension list anew on each call.
 */
package com.intellij.lang.javascript.library;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryModel;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives the JavaScript libraries that come with the IDE, such as the DOM and EcmaScript
 * declarations; the plug-in descriptor registers each provider.
 */
public abstract class JSPredefinedLibraryProvider {
  public static final ExtensionPointName<JSPredefinedLibraryProvider> EP_NAME = ExtensionPointName.create("JavaScript.predefinedLibraryProvider");

  public abstract ScriptingLibraryModel[] getPredefinedLibraries();

  public abstract Set<VirtualFile> getPredefinedLibraryFiles();

  public static ScriptingLibraryModel[] getAllPredefinedLibraries() {
    List<ScriptingLibraryModel> result = new ArrayList<ScriptingLibraryModel>();
    // Models are listed in provider order and are not deduplicated, so a model given by two
    // providers appears twice.
    for (JSPredefinedLibraryProvider provider : EP_NAME.getExtensionList()) {
      for (ScriptingLibraryModel library : provider.getPredefinedLibraries()) result.add(library);
    }
    return result.toArray(new ScriptingLibraryModel[result.size()]);
  }

  public static Set<VirtualFile> getAllPredefinedLibraryFiles() {
    // The LinkedHashSet drops a file that several providers give and keeps first-seen order:
    // providers giving {a, b} and {b, c} yield a, b, c.
    Set<VirtualFile> result = new LinkedHashSet<VirtualFile>();
    for (JSPredefinedLibraryProvider provider : EP_NAME.getExtensionList()) result.addAll(provider.getPredefinedLibraryFiles());
    return result;
  }
}
