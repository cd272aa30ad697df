/*
 * Extension point through which plugins can exclude whole files from the unused CSS symbol check,
 * since a true result from ignoreFile makes the visitor skip the file.
 */
package com.intellij.psi.css.inspections;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class UnusedCssSymbolInspectionExclusion {
  public static final ExtensionPointName<UnusedCssSymbolInspectionExclusion> EXTENSION_POINT_NAME =
    ExtensionPointName.create("com.intellij.css.unusedSymbolExclusion");

  public abstract boolean ignoreFile(@NotNull PsiFile psiFile);
}
