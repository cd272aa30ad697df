/*
 * Search scopes that extend a base scope with the JavaScript library roots supplied by
 * JSIndexedRootProvider, tied to a shared library key. A project-wide instance is cached in the
 * project's user data.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.index.JSIndexedRootProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibrariesScope;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

public class JSLibrariesScope extends ScriptingLibrariesScope {
  private static final Key ourJSLibrariesKey = Key.create("js.libraries.key");
  private static final Key<GlobalSearchScope> PROJECT_SCOPE_WITH_LIBRARIES = Key.create("js.project.scope.with.libraries");

  /**
   * Adds the file's resolve scope to the base scope before the library roots are added.
   */
  public JSLibrariesScope(final GlobalSearchScope baseScope, final PsiFile file) {
    super(baseScope.uniteWith(file.getResolveScope()), JSIndexedRootProvider.class, ourJSLibrariesKey);
  }

  public JSLibrariesScope(final GlobalSearchScope baseScope) {
    super(baseScope, JSIndexedRootProvider.class, ourJSLibrariesKey);
  }

  /**
   * Builds the project scope plus libraries when the project's user data holds none under this
   * key, and stores one there.
   */
  public static GlobalSearchScope getProjectScopeWithLibraries(final Project project) {
    GlobalSearchScope projectScopeWithLibraries = project.getUserData(PROJECT_SCOPE_WITH_LIBRARIES);
    if (projectScopeWithLibraries == null) {
      projectScopeWithLibraries = new JSLibrariesScope(GlobalSearchScope.projectScope(project));
      project.putUserData(
          PROJECT_SCOPE_WITH_LIBRARIES,
          new JSLibrariesScope(GlobalSearchScope.projectScope(project))
      );
    }
    return projectScopeWithLibraries;
  }

}
