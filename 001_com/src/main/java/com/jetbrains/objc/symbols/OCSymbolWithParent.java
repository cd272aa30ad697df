package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A symbol held by another: a member of an Objective-C class, category or protocol, or a C or C++
 * name inside its struct, class or namespace.
 */
public abstract class OCSymbolWithParent<T extends PsiElement, P extends OCSymbol> extends OCSymbol<T> {
  public OCSymbolWithParent() {
  }

  public OCSymbolWithParent(@Nullable Project project, @Nullable VirtualFile file, int offset, @Nullable String name,
                            @NotNull List<String> attributes) {
    super(project, file, offset, name, attributes);
  }

  /** The symbol that holds this one; null for a top-level name. */
  @Nullable
  public abstract P getParent();

  /** The name with its parent's before it, as "Greeter._count" or "Point::x". */
  public String getNameWithParent() {
    P parent = getParent();
    if (parent == null || parent.getName() == null) return getName();
    // An Objective-C class parent joins with ".", any other with "::". Without a parent or its
    // name, this is the bare name, which may be null.
    return parent.getName() + (parent instanceof OCClassSymbol ? "." : "::") + getName();
  }
}
