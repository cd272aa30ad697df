/*
 * Holds a using directive or using declaration. Unlike symbol classes with a fixed kind, it stores
 * the kind it was built with, and it takes its name from the last part of the referenced qualified
 * name. The reference, visibility and scope are stored as given and returned by the getters.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "using namespace N" (kind NAMESPACE_USING_SYMBOL) or "using N::x" (kind SYMBOL_USING_SYMBOL);
 * the reference names the namespace or the symbol brought into scope.
 */
public class OCUsingSymbol extends OCSymbol {
  private static final long serialVersionUID = 6610928471203948571L;

  public OCSymbolReference myReference;
  /**
   * getKind returns this field unchanged, so its non-null result depends on the constructor having
   * been given a kind.
   */
  public OCSymbolKind myKind;
  @Nullable public OCFieldVisibility myVisibility;
  @Nullable public TextRange myScope;

  public OCUsingSymbol() {
  }

  public OCUsingSymbol(Project project, @Nullable VirtualFile file, int offset, @NotNull OCSymbolReference reference, @NotNull OCSymbolKind kind,
                       @Nullable OCFieldVisibility visibility, @NotNull List<String> attributes, @Nullable TextRange scope) {
    // The symbol's own name is the referenced name without its qualifier: "using N::x" gives "x".
    super(project, file, offset, reference.getQualifiedName().getName(), attributes);
    myReference = reference;
    myKind = kind;
    myVisibility = visibility;
    myScope = scope;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return myKind;
  }

  @NotNull
  public OCSymbolReference getSymbolReference() {
    return myReference;
  }

  @Nullable
  public OCFieldVisibility getVisibility() {
    return myVisibility;
  }

  @Nullable
  @Override
  public TextRange getScope() {
    // The range given at construction, null when none was passed.
    return myScope;
  }
}
