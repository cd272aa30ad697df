package com.jetbrains.objc.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.visitors.OCTypeSubstitution;
import java.io.Serializable;
import java.util.HashMap;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import java.util.ArrayList;
import java.util.List;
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
  /**
   * Transient: after deserialization this is null, and the reference reads back as a global one.
   */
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
    // Leaves out the local context that equals compares; references differing only in it share a
    // hash, which keeps the equals/hashCode rule.
    return 31 * myQualifiedName.hashCode() + (myParent != null ? myParent.hashCode() : 0);
  }

  @Override
  public String toString() {
    return myQualifiedName.toString();
  }

  /** The symbols the name stands for in the file: those of its last name the file sees, of the parent's scope when it has one. */
  @NotNull
  public List<OCSymbol> resolveToSymbols(@Nullable OCFile file) {
    final List<OCSymbol> result = new ArrayList<OCSymbol>();
    String name = myQualifiedName.getName();
    // A reference with no name resolves to nothing.
    if (name == null) return result;
    // Members of the parent struct come first. The file is searched only when no member has the
    // name.
    if (myParent instanceof OCStructSymbol && ((OCStructSymbol)myParent).getMembers() != null) {
      for (OCSymbol member : ((OCStructSymbol)myParent).getMembers().get(name)) result.add(member);
      if (!result.isEmpty()) return result;
    }
    if (file != null) {
      file.processSymbols(new CommonProcessors.CollectProcessor<OCSymbol>(result), name);
    }
    return result;
  }

  @NotNull
  public static OCSymbolReference getLocalReference(@NotNull String name, @NotNull PsiElement context) {
    return getLocalReference(new OCQualifiedName(name), context);
  }

  /**
   * The symbols the name stands for at its place: those the place's file sees, before the place
   * (with allowLater, after it too).
   */
  @NotNull
  public List<OCSymbol> resolveToSymbols(boolean allowLater, boolean allowUnresolved, boolean allowImagined, @Nullable PsiFile file) {
    List<OCSymbol> result = new ArrayList<OCSymbol>();
    String name = myQualifiedName.getName();
    // Outside an OC file nothing resolves.
    if (name == null || !(file instanceof OCFile)) return result;
    // -1 lifts the position limit. Global references and allowLater searches see the whole file; a
    // local one sees only what comes before its context.
    int offset = allowLater || myLocalContext == null ? -1 : myLocalContext.getTextOffset();
    OCResolveUtil.processGlobalSymbols(name, myParent, (OCFile)file, offset, new CommonProcessors.CollectProcessor<OCSymbol>(result));
    return result;
  }

  /**
   * Resolves the names and references met at one place, each once: from the context file, under the substitution
   * that the place's template arguments make; in match-qualifier mode a template parameter matches
   * only a template parameter, as where a qualifier's specialization is chosen.
   */
  public static class Memoization {
    @Nullable private final PsiFile myContext;
    @NotNull private final OCTypeSubstitution mySubstitution;
    private final boolean myMatchQualifierMode;
    /**
     * Both caches live as long as the instance and are never invalidated.
     */
    private final Map<OCType, OCType> myResolved = new HashMap<OCType, OCType>();
    private final Map<OCSymbolReference, List<OCSymbol>> myResolvedReferences = new HashMap<OCSymbolReference, List<OCSymbol>>();

    public Memoization(@Nullable PsiFile context) {
      // The ID substitution, with match-qualifier mode off.
      this(context, OCTypeSubstitution.ID, false);
    }

    public Memoization(@Nullable PsiFile context, @NotNull OCTypeSubstitution substitution, boolean matchQualifierMode) {
      myContext = context;
      mySubstitution = substitution;
      myMatchQualifierMode = matchQualifierMode;
    }

    @Nullable
    public OCFile getFile() {
      // A context that is not an OC file gives null, so references then resolve only through a
      // parent struct's members.
      return myContext instanceof OCFile ? (OCFile)myContext : null;
    }

    /** The symbols the reference stands for in the file, each reference resolved once. */
    @NotNull
    public List<OCSymbol> resolve(@NotNull OCSymbolReference reference) {
      List<OCSymbol> result = myResolvedReferences.get(reference);
      // Keyed by the reference's equals and hashCode. Changing its public fields after it is
      // cached leaves the entry unreachable.
      if (result == null) myResolvedReferences.put(reference, result = reference.resolveToSymbols(getFile()));
      return result;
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
        // Resolved against the raw context file, even when it is not an OC file.
        result = type.resolve(myContext);
        myResolved.put(type, result);
      }
      return result;
    }
  }
}
