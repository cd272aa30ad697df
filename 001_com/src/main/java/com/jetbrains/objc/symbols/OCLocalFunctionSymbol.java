/*
 * Function symbol for a function declared inside another scope, carrying the text range in which
 * that function is visible.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.psi.types.OCFunctionType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCLocalFunctionSymbol extends OCFunctionSymbol {
  private static final long serialVersionUID = 8754001710889964930L;

  /**
   * Text range where the function is visible, as returned by getScope; it is null after the no-arg
   * constructor.
   */
  public TextRange myScope;

  public OCLocalFunctionSymbol() {}

  public OCLocalFunctionSymbol(Project project, VirtualFile file, int startOffset, OCSymbolWithQualifiedName enclosingScope,
                               OCQualifiedName fullyQualifiedName, List<OCTypeParameterSymbol> templateParameters,
                               int attributes, @NotNull List<String> allAttributes,
                               @NotNull OCFunctionType resolvedType,
                               List<OCDeclaratorSymbol> parameters, OCSymbolKind kind, TextRange scope) {
    // Forwards everything but the scope to the function symbol and passes null as its final
    // argument.
    super(project, file, startOffset, enclosingScope, fullyQualifiedName, templateParameters, attributes, allAttributes, resolvedType, parameters, kind, null);
    myScope = scope;
  }

  @Override
  public TextRange getScope() {
    return myScope;
  }
}
