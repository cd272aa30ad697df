/*
 * Holds a C++ alias symbol: the aliased type, its template parameters and an optional scope range.
 * The constructor turns the name into a qualified name and gives the symbol no attributes. It does
 * not set the type, which starts as the unknown type until setType replaces it.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C++ alias declaration, "using N = type", possibly a template.
 */
public class OCAliasUsingSymbol extends OCSymbolWithQualifiedName {
  private static final long serialVersionUID = -2739120498375619283L;

  /**
   * Starting at OCUnknownType.INSTANCE keeps getType non-null before setType runs, because no
   * constructor assigns this field.
   */
  public OCType myType = OCUnknownType.INSTANCE;
  public List<OCTypeParameterSymbol> myTemplateParameters;
  @Nullable public TextRange myScope;

  public OCAliasUsingSymbol() {
  }

  public OCAliasUsingSymbol(Project project, VirtualFile file, int offset, String name, @Nullable OCSymbolWithQualifiedName parent,
                            List<OCTypeParameterSymbol> templateParameters, @Nullable TextRange scope) {
    // The plain name goes through OCNamesInternary to become the qualified name, and the attribute
    // list is always empty.
    super(project, file, offset, parent, OCNamesInternary.getQualifiedName(name), Collections.<String>emptyList());
    myTemplateParameters = templateParameters;
    myScope = scope;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.ALIAS_USING_SYMBOL;
  }

  @NotNull
  @Override
  public OCType getType() {
    return myType;
  }

  public void setType(@NotNull OCType type) {
    myType = type;
  }

  @NotNull
  public List<OCTypeParameterSymbol> getTemplateParameters() {
    return myTemplateParameters;
  }

  @Nullable
  @Override
  public TextRange getScope() {
    return myScope;
  }
}
