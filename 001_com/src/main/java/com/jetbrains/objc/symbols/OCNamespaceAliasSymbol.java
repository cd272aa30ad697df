/*
 * Records a C++ namespace alias as a symbol of kind NAMESPACE_ALIAS that keeps a reference to the
 * namespace it names. An alias carries no attributes, so the constructor always passes an empty
 * list.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * "namespace A = B::C": a second name for a namespace.
 */
public class OCNamespaceAliasSymbol extends OCSymbol {
  private static final long serialVersionUID = 1382047561029384712L;

  public OCSymbolReference myTarget;

  public OCNamespaceAliasSymbol() {
  }

  public OCNamespaceAliasSymbol(Project project, VirtualFile file, int offset, String name, @NotNull OCSymbolReference target) {
    super(project, file, offset, name, Collections.<String>emptyList());
    // The reference is stored as given; nothing here resolves it to a namespace symbol.
    myTarget = target;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.NAMESPACE_ALIAS;
  }

  @NotNull
  public OCSymbolReference getTarget() {
    return myTarget;
  }
}
