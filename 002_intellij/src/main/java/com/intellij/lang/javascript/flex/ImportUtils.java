package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;

/**
 * Imports of ECMAScript 4 classes by their qualified names; the dialects here have no packages to
 * import from, so a name is written as it is.
 */
public class ImportUtils {
  /** Whether the short name of the type would mean another type at the place (or several): only a name of a package can. */
  public static boolean shortReferenceIsAmbiguousOrUnequal(String shortName, PsiElement place, String qualifiedName, boolean strict) {
    // Depends on the names alone: true exactly when the short name differs from the short form of
    // the qualified name.
    return !JSResolveUtil.getShortTypeName(qualifiedName, true).equals(shortName);
  }

  /** Imports the type where the element stands; a name without a package needs none. */
  public static void doImport(PsiElement element, String qualifiedName, boolean force) {
  }
}
