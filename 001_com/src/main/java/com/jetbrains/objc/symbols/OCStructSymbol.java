/*
 * Stores a struct, union, enum or C++ class symbol: its kind, its base classes with their access,
 * its template parameters and specialization, its scope, and a name-keyed multimap of members.
 * Whether that map exists decides if the symbol is a definition or only a predefinition.
 * getBuilder adds members while the body is built, and processMembers looks them up. getFields
 * gathers the fields and enum constants in offset order, and isAncestor walks the resolved base
 * classes. updateOffset moves the symbol and all its members together after an edit.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A struct, union, enum or C++ class. Without a body (members null) it only names the type, as in
 * "struct foo *p".
 */
public class OCStructSymbol extends OCSymbolWithQualifiedName<OCStructLike> implements OCTemplateSymbol {
  private static final long serialVersionUID = 8842619305710294833L;

  /**
   * getKind returns this as stored, so one class serves every kind passed to the constructor.
   */
  public OCSymbolKind myKind;
  /**
   * Each base type paired with its access. getBaseClasses returns the list as stored, which may be
   * null, while getBaseCppClasses drops the access and guards against null.
   */
  public List<Pair<OCType, OCFieldVisibility>> myBaseClasses;
  /**
   * isTemplateSymbol calls isEmpty on this list, so it must be non-null; a struct that is not a
   * template has an empty list.
   */
  public List<OCTypeParameterSymbol> myTemplateParameters;
  /**
   * The arguments of a specialization; null when none are stored.
   */
  @Nullable public List<OCTypeArgument> myTemplateSpecialization;
  /**
   * Null means no body was seen. isPredefinition and isDefinition read only this field, so exactly
   * one of them is true.
   */
  @Nullable public MostlySingularMultiMap<String, OCSymbol> myMembers;
  @Nullable public TextRange myScope;
  @Nullable public OCFieldVisibility myVisibility;
  public boolean myFriend;
  public boolean myEnumClass;
  /**
   * The initializer text of each constant of an enum, for the constants that have one.
   */
  @Nullable public Map<OCDeclaratorSymbol, String> myEnumInitializers;

  public OCStructSymbol() {
  }

  public OCStructSymbol(Project project,
                        VirtualFile file,
                        int offset,
                        @Nullable OCSymbolWithQualifiedName parent,
                        @NotNull OCQualifiedName qualifiedName,
                        @NotNull List<String> attributes,
                        OCSymbolKind kind,
                        List<Pair<OCType, OCFieldVisibility>> baseClasses,
                        List<OCTypeParameterSymbol> templateParameters,
                        @Nullable List<OCTypeArgument> templateSpecialization,
                        @Nullable MostlySingularMultiMap<String, OCSymbol> members,
                        @Nullable TextRange scope,
                        @Nullable OCFieldVisibility visibility,
                        boolean isFriend,
                        boolean isEnumClass) {
    super(project, file, offset, parent, qualifiedName, attributes);
    myKind = kind;
    myBaseClasses = baseClasses;
    myTemplateParameters = templateParameters;
    myTemplateSpecialization = templateSpecialization;
    myMembers = members;
    myScope = scope;
    myVisibility = visibility;
    myFriend = isFriend;
    myEnumClass = isEnumClass;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return myKind;
  }

  @NotNull
  @Override
  public OCType getType() {
    // Each call builds a new type object, so two calls return distinct instances.
    return new OCStructType(this);
  }

  @Override
  public boolean isPredefinition() {
    return myMembers == null;
  }

  @Override
  public boolean isDefinition() {
    return myMembers != null;
  }

  @Nullable
  public MostlySingularMultiMap<String, OCSymbol> getMembers() {
    return myMembers;
  }

  /**
   * Adds the members of the body as they are built; the symbol must have a body.
   */
  @NotNull
  public Processor<OCSymbol> getBuilder() {
    return new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // This fails, when assertions are on, for a struct built without a body; unlike the
        // namespace builder, the map is never created here.
        assert myMembers != null;
        myMembers.add(symbol.getName(), symbol);
        return true;
      }
    };
  }

  /**
   * A null name visits every member.
   */
  public boolean processMembers(@Nullable String name, @NotNull Processor<? super OCSymbol> processor) {
    if (myMembers == null) return true;
    // The result is false only when the processor stopped the walk; a struct without a body
    // reports true above.
    return name == null ? myMembers.processAllValues(processor) : myMembers.processForKey(name, processor);
  }

  /**
   * The fields of a struct or union, the constants of an enum, in the order they are declared.
   */
  @NotNull
  public List<OCDeclaratorSymbol> getFields() {
    final List<OCDeclaratorSymbol> result = new ArrayList<OCDeclaratorSymbol>();
    // The multimap's order need not follow the source, so the symbols are collected first and
    // sorted below.
    processMembers(null, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // The kind check keeps only fields and enum constants out of all member kinds, and the
        // instanceof check makes the cast valid.
        if (symbol instanceof OCDeclaratorSymbol &&
            (symbol.getKind() == OCSymbolKind.STRUCT_FIELD || symbol.getKind() == OCSymbolKind.ENUM_CONST)) {
          result.add((OCDeclaratorSymbol)symbol);
        }
        return true;
      }
    });
    Collections.sort(result, new Comparator<OCDeclaratorSymbol>() {
      @Override
      public int compare(OCDeclaratorSymbol a, OCDeclaratorSymbol b) {
        // Integer.compare cannot overflow as subtraction could, and the stable sort keeps equal
        // offsets in collection order; fields at offsets 40, 12 and 25 come out as 12, 25, 40.
        return Integer.compare(a.getOffset(), b.getOffset());
      }
    });
    return result;
  }

  public List<Pair<OCType, OCFieldVisibility>> getBaseClasses() {
    return myBaseClasses;
  }

  @NotNull
  public List<OCTypeParameterSymbol> getTemplateParameters() {
    return myTemplateParameters;
  }

  @Nullable
  public List<OCTypeArgument> getTemplateSpecialization() {
    return myTemplateSpecialization;
  }

  public boolean isTemplateSymbol() {
    // Any declared template parameter makes this a template.
    return !myTemplateParameters.isEmpty();
  }

  public boolean isEnumClass() {
    return myEnumClass;
  }

  public boolean isFriend() {
    return myFriend;
  }

  @Nullable
  public OCFieldVisibility getVisibility() {
    return myVisibility;
  }

  @Nullable
  @Override
  public TextRange getScope() {
    return myScope;
  }

  @Override
  public void updateOffset(final int start, final int end, final int lengthShift) {
    super.updateOffset(start, end, lengthShift);
    // Members are shifted by the same edit as the struct itself, so their offsets keep step with
    // the symbol's own.
    processMembers(null, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        symbol.updateOffset(start, end, lengthShift);
        return true;
      }
    });
  }

  @NotNull
  @Override
  public String getPresentableName() {
    // An unnamed symbol shows as its lowercase kind name, a space and UNNAMED; a named one uses
    // the inherited name.
    return isUnnamed() ? getKind().getNameLowercase() + " " + UNNAMED : super.getPresentableName();
  }

  /**
   * The initializer text of one of the enum's constants, as "5" in "B = 5"; null when it has none.
   */
  @Nullable
  public String getEnumInitializer(@NotNull OCDeclaratorSymbol constant) {
    // Gives null both when no map was stored and when the constant has no entry in it.
    return myEnumInitializers == null ? null : myEnumInitializers.get(constant);
  }

  /** The types of the C++ base classes, in order. */
  public List<OCType> getBaseCppClasses() {
    // Builds a fresh list on each call, so callers may change it; null base classes give an empty
    // list rather than null.
    List<OCType> result = new java.util.ArrayList<OCType>();
    if (myBaseClasses != null) {
      for (Pair<OCType, OCFieldVisibility> each : myBaseClasses) result.add(each.first);
    }
    return result;
  }
  /** Whether the struct is the other or one of its base classes, nearby or far. */
  public boolean isAncestor(@Nullable OCStructSymbol other) {
    // Null is never an ancestor. A new visited set on each call lets the recursion below stop on
    // repeated bases.
    return other != null && isAncestor(other, new java.util.HashSet<OCStructSymbol>());
  }

  private boolean isAncestor(@NotNull OCStructSymbol other, @NotNull java.util.Set<OCStructSymbol> visited) {
    // The walk goes down from other through its bases and checks at each step whether it has
    // reached this struct. For C : B and B : A, A.isAncestor(C) checks C, then B, then A, and
    // returns true.
    if (equals(other)) return true;
    // A struct that has already been visited gives false, so a repeated or circular base is walked
    // once and cannot recurse forever.
    if (!visited.add(other)) return false;
    for (OCType base : other.getBaseCppClasses()) {
      // Each base is resolved against the file of the struct that lists it. A base that does not
      // resolve to a struct type with a symbol is skipped.
      OCType resolved = base.resolve(other.getContainingOCFile());
      if (resolved instanceof OCStructType && ((OCStructType)resolved).getSymbol() != null
          && isAncestor(((OCStructType)resolved).getSymbol(), visited)) {
        return true;
      }
    }
    return false;
  }
}
