package com.jetbrains.objc.symbols;

import com.intellij.psi.PsiElement;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name as written at a place, kept for resolving later: a global reference is looked up from
 * the scope of its parent symbol (a namespace, a struct, a function), a local one from a PSI
 * element of a function body.
 */
public class OCSymbolReference implements Serializable {
  private static final long serialVersionUID = -4478612349501229388L;

  @NotNull public OCQualifiedName myQualifiedName;
  @Nullable public OCSymbolWithQualifiedName myParent;
  @Nullable public transient PsiElement myLocalContext;

  public OCSymbolReference() {
  }

  private OCSymbolReference(@NotNull OCQualifiedName qualifiedName, @Nullable OCSymbolWithQualifiedName parent, @Nullable PsiElement localContext) {
    myQualifiedName = qualifiedName;
    myParent = parent;
    myLocalContext = localContext;
  }

  @NotNull
  public static OCSymbolReference getGlobalReference(@NotNull OCQualifiedName qualifiedName, @Nullable OCSymbolWithQualifiedName parent) {
    return new OCSymbolReference(qualifiedName, parent, null);
  }

  @NotNull
  public static OCSymbolReference getLocalReference(@NotNull OCQualifiedName qualifiedName, @NotNull PsiElement context) {
    return new OCSymbolReference(qualifiedName, null, context);
  }

  @NotNull
  public OCQualifiedName getQualifiedName() {
    return myQualifiedName;
  }

  @Nullable
  public OCSymbolWithQualifiedName getParent() {
    return myParent;
  }

  @Nullable
  public PsiElement getLocalContext() {
    return myLocalContext;
  }

  public boolean isLocal() {
    return myLocalContext != null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OCSymbolReference that = (OCSymbolReference)o;
    return myQualifiedName.equals(that.myQualifiedName) &&
           (myParent != null ? myParent.equals(that.myParent) : that.myParent == null) &&
           (myLocalContext != null ? myLocalContext.equals(that.myLocalContext) : that.myLocalContext == null);
  }

  @Override
  public int hashCode() {
    return 31 * myQualifiedName.hashCode() + (myParent != null ? myParent.hashCode() : 0);
  }

  @Override
  public String toString() {
    return myQualifiedName.toString();
  }

  /**
   * Resolves types in the context of a file, each type once.
   */
  public static class Memoization {
    private final com.intellij.psi.PsiFile myFile;
    private final java.util.Map<com.jetbrains.objc.psi.types.OCType, com.jetbrains.objc.psi.types.OCType> myResolved =
      new java.util.HashMap<com.jetbrains.objc.psi.types.OCType, com.jetbrains.objc.psi.types.OCType>();

    public Memoization(@Nullable com.intellij.psi.PsiFile file) {
      myFile = file;
    }

    @NotNull
    public com.jetbrains.objc.psi.types.OCType resolve(@NotNull com.jetbrains.objc.psi.types.OCType type) {
      com.jetbrains.objc.psi.types.OCType resolved = myResolved.get(type);
      if (resolved == null) myResolved.put(type, resolved = type.resolve(myFile));
      return resolved;
    }
  }
}
