/*
 * Records an Objective-C compatibility alias as a symbol named by the alias, with no attributes,
 * which keeps the type of the class it stands for and returns it from getType.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.psi.types.OCType;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * "@compatibility_alias Alias Class": a second name for an Objective-C class.
 */
public class OCCompatibilityAliasSymbol extends OCSymbol {
  private static final long serialVersionUID = -6019283746512093847L;

  /**
   * Set only by the full constructor; nothing in this class changes it afterward.
   */
  public OCType myType;

  public OCCompatibilityAliasSymbol() {
  }

  public OCCompatibilityAliasSymbol(Project project, VirtualFile file, int offset, String name, @NotNull OCType type) {
    super(project, file, offset, name, Collections.<String>emptyList());
    myType = type;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.COMPATIBILITY_ALIAS;
  }

  @NotNull
  @Override
  public OCType getType() {
    return myType;
  }
}
