package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A symbol with a C++ name: it may stand inside a namespace, struct or function (its parent
 * symbol) and may be declared with a qualifier, as in "void A::f()".
 */
public abstract class OCSymbolWithQualifiedName<T extends PsiElement> extends OCSymbolWithParent<T, OCSymbolWithQualifiedName> {
  private static final long serialVersionUID = 1986142130558713374L;

  /**
   * True for symbols declared without a qualifier: the ones that go into the table of top-level
   * names rather than among the members of a C++ scope.
   */
  public static final Condition<OCSymbol> WITHOUT_QUALIFIER = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      // Symbols without a qualified name always pass.
      return !(symbol instanceof OCSymbolWithQualifiedName) || ((OCSymbolWithQualifiedName)symbol).getQualifiedName().getQualifier() == null;
    }
  };

  @Nullable public OCSymbolWithQualifiedName myParent;
  @NotNull public OCQualifiedName myQualifiedName;

  public OCSymbolWithQualifiedName() {
  }

  public OCSymbolWithQualifiedName(@Nullable Project project,
                                   @Nullable VirtualFile file,
                                   int offset,
                                   @Nullable OCSymbolWithQualifiedName parent,
                                   @NotNull OCQualifiedName qualifiedName,
                                   @NotNull List<String> attributes) {
    // The symbol's name is the last part of the qualified name.
    super(project, file, offset, qualifiedName.getName(), attributes);
    myParent = parent;
    myQualifiedName = qualifiedName;
  }

  @NotNull
  public OCQualifiedName getQualifiedName() {
    return myQualifiedName;
  }

  @Nullable
  public OCSymbolWithQualifiedName getParent() {
    return myParent;
  }

  /**
   * Replaces the qualifier the symbol was declared with, keeping its name.
   */
  public void setQualifier(@Nullable OCQualifiedName qualifier) {
    // The rebuilt name goes through OCNamesInternary.intern rather than being stored as built.
    myQualifiedName = OCNamesInternary.intern(new OCQualifiedName(qualifier, myQualifiedName.getName()));
  }

  @Override
  public boolean isGlobal() {
    // Members of namespaces count as global; members of structs or functions do not.
    return myParent == null || myParent instanceof OCNamespaceSymbol;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    OCQualifiedName qualifier = myQualifiedName.getQualifier();
    // A global qualifier is not shown: "::f" shows as "f", "ns::f" as written.
    return qualifier != null && !qualifier.isGlobal() ? qualifier + "::" + getName() : getName();
  }

  /** The qualifier the symbol is written with, as in "ns::name"; null for a plain name. */
  @Nullable
  public OCQualifiedName getQualifier() {
    return myQualifiedName.getQualifier();
  }

  /** The symbol that holds this one: its class, struct or namespace. */
  @Nullable
  public OCSymbolWithQualifiedName getResolvedOwner() {
    return myParent;
  }

  /**
   * The full name through the owners, as in "outer::inner::name"; of a member defined with its class's name in a block
   * of the class's namespace ("namespace outer { int inner::name() {…} }"), with that name too.
   */
  @Nullable
  public OCQualifiedName getResolvedQualifiedName() {
    // The recursion ends at a symbol without a parent. An owner with no resolved name leaves this
    // name as declared.
    if (myParent == null) return myQualifiedName;
    OCQualifiedName owner = myParent.getResolvedQualifiedName();
    return owner == null ? myQualifiedName : qualify(owner, myQualifiedName);
  }

  private static OCQualifiedName qualify(@NotNull OCQualifiedName owner, @NotNull OCQualifiedName name) {
    OCQualifiedName qualifier = name.getQualifier();
    // Owner "outer" with "inner::name" gives "outer::inner::name"; with "name" or "::name" it
    // gives "outer::name".
    return new OCQualifiedName(qualifier == null || qualifier.isGlobal() ? owner : qualify(owner, qualifier), name.getName());
  }

  /** The kind of what the symbol stands for: a typedef of a struct is a struct, of a class a class. */
  public OCSymbolKind getResolvedKind() {
    // A typedef of a struct, union or enum reports that kind, one of an object type INTERFACE, and
    // any other stays TYPEDEF.
    if (getKind() == OCSymbolKind.TYPEDEF) {
      com.jetbrains.objc.psi.types.OCType type = getResolvedType();
      if (type instanceof com.jetbrains.objc.psi.types.OCStructType) return ((com.jetbrains.objc.psi.types.OCStructType)type).getKind();
      if (type instanceof com.jetbrains.objc.psi.types.OCObjectType) return OCSymbolKind.INTERFACE;
    }
    return getKind();
  }
}
