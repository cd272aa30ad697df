package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCFile;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An #undef directive; it ends the definition of the macro it names.
 */
public class OCUndefMacroSymbol extends OCSymbol {
  private static final long serialVersionUID = 5821049582731094837L;

  public OCUndefMacroSymbol() {
  }

  public OCUndefMacroSymbol(Project project, VirtualFile file, int offset, String name) {
    // An #undef carries no attributes.
    super(project, file, offset, name, Collections.<String>emptyList());
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.UNDEF_MACRO;
  }

  /**
   * Takes the macro name from the text after "#undef"; null when there is none.
   */
  @Nullable
  public static OCUndefMacroSymbol parseFromDirectiveContent(@NotNull String content, @Nullable OCFile file, int offset) {
    // Leading spaces are skipped before the identifier is read.
    String name = OCMacroSymbol.readIdentifier(content, OCMacroSymbol.skipSpaces(content, 0));
    if (name == null) return null;
    // Without a file the project is null. The virtual file comes through InclusionContext.
    return new OCUndefMacroSymbol(file != null ? file.getProject() : null, InclusionContext.getVirtualFile(file), offset, name);
  }
}
