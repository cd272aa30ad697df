// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A scripting language's part of the Scripting Context settings: its library type, manager and mappings.
package com.intellij.ide.scriptingContext;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryManager;
import com.intellij.util.download.DownloadableFileSetDescription;

public abstract class LangScriptingContextProvider {
  public abstract Language getLanguage();

  public abstract LibraryType getLibraryType();

  public abstract ScriptingLibraryManager getLibraryManager(Project project);

  public abstract ScriptingLibraryMappings getLibraryMappings(Project project);

  /** The name a downloaded library gets in the IDE: "name-version". */
  public static String getIdeLibraryName(DownloadableFileSetDescription description) {
    return description.getName() + "-" + description.getVersionString();
  }
}
