package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An @try statement with its catch sections and @finally block. */
public interface OCTryStatement extends OCStatement {
  @NotNull java.util.List<OCCatchSection> getCatchSections();

  @Nullable OCBlockStatement getFinallySection();
}
