// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

/** The project's resolve cache; the stand-in keeps no results and resolves each time. */
public class ResolveCache {
  private static final ResolveCache INSTANCE = new ResolveCache();

  public interface Resolver {
    PsiElement resolve(PsiReference ref, boolean incompleteCode);
  }

  public static ResolveCache getInstance(Project project) {
    return INSTANCE;
  }

  /**
   * This stub ignores needToPreventRecursion; the platform guards against recursive resolves.
   */
  public PsiElement resolveWithCaching(PsiReference ref, Resolver resolver, boolean needToPreventRecursion, boolean incompleteCode) {
    return resolver.resolve(ref, incompleteCode);
  }
}
