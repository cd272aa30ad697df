/*
 * Holds a C++ template parameter symbol with an optional default argument and an optional text
 * range of where the parameter is visible. Both are set by the constructor and handed back
 * unchanged by the getters.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.psi.types.OCTypeArgument;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a C++ template, "typename T = int" or "int N"; the default argument may be
 * missing.
 */
public class OCTypeParameterSymbol extends OCSymbol {
  private static final long serialVersionUID = 4417203958172039485L;

  @Nullable public OCTypeArgument myDefaultValue;
  @Nullable public TextRange myScope;

  public OCTypeParameterSymbol() {
  }

  public OCTypeParameterSymbol(Project project, VirtualFile file, int offset, String name, @Nullable OCTypeArgument defaultValue,
                               @NotNull List<String> attributes, @Nullable TextRange scope) {
    super(project, file, offset, name, attributes);
    myDefaultValue = defaultValue;
    myScope = scope;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    // Always TEMPLATE_TYPE_PARAMETER, whatever the parameter is, so OCSymbolKind.isType is true
    // for every instance.
    return OCSymbolKind.TEMPLATE_TYPE_PARAMETER;
  }

  @Nullable
  public OCTypeArgument getDefaultValue() {
    return myDefaultValue;
  }

  @Nullable
  @Override
  public TextRange getScope() {
    // Returns the range given to the constructor, null when none was passed.
    return myScope;
  }
}
