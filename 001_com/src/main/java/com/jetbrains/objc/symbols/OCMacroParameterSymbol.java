/*
 * Symbol for a parameter of a macro, with the MACRO_PARAMETER kind and no attributes.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCMacroParameterSymbol extends OCSymbol {
  private static final long serialVersionUID = 1806136906157543535L;

  /**
   * Leaves all state at its defaults.
   */
  public OCMacroParameterSymbol() {}

  public OCMacroParameterSymbol(@Nullable Project project,
                                @Nullable VirtualFile file,
                                int startOffset,
                                @Nullable String name) {
    // Macro parameters carry no attributes, so an empty list is passed.
    super(project, file, startOffset, name, Collections.<String>emptyList());
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.MACRO_PARAMETER;
  }
}
