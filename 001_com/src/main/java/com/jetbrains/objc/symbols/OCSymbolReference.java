package com.jetbrains.objc.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.visitors.OCTypeSubstitution;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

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
   * Resolves the names met at one place, each once: from the context file, under the substitution
   * that the place's template arguments make; in match-qualifier mode a template parameter matches
   * only a template parameter, as where a qualifier's specialization is chosen.
   */
  public static class Memoization {
    @Nullable private final PsiFile myContext;
    @NotNull private final OCTypeSubstitution mySubstitution;
    private final boolean myMatchQualifierMode;
    private final Map<OCType, OCType> myResolved = new HashMap<OCType, OCType>();

    public Memoization(@Nullable PsiFile context) {
      this(context, OCTypeSubstitution.ID, false);
    }

    public Memoization(@Nullable PsiFile context, @NotNull OCTypeSubstitution substitution, boolean matchQualifierMode) {
      myContext = context;
      mySubstitution = substitution;
      myMatchQualifierMode = matchQualifierMode;
    }

    @NotNull
    public OCTypeSubstitution getSubstitution() {
      return mySubstitution;
    }

    public boolean isMatchQualifierMode() {
      return myMatchQualifierMode;
    }

    @NotNull
    public OCType resolve(@NotNull OCType type) {
      OCType result = myResolved.get(type);
      if (result == null) {
        result = type.resolve(myContext);
        myResolved.put(type, result);
      }
      return result;
    }
  }
}
