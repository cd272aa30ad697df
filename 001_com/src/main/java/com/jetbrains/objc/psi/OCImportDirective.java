package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An #import or #include directive. */
public interface OCImportDirective extends OCDirective {
  /** The file the directive imports, or null when it finds none. */
  @Nullable com.intellij.psi.PsiFile getImportedFile();
}
