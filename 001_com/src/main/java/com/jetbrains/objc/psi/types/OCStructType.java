package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeResolveVisitor;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type a struct, union, enum or C++ class definition declares. An unnamed struct takes the
 * name of the typedef that names it ("typedef struct {...} Point").
 */
public class OCStructType extends OCType {
  private static final long serialVersionUID = 3810294857102938475L;

  /**
   * The constructors put exactly one symbol here; the no-argument constructor leaves this and the
   * typedef name unset, so every method but the constructors expects the field to be set before
   * use.
   */
  public List<OCStructSymbol> myStructs;
  @Nullable public String myTypedefName;

  public OCStructType() {
  }

  public OCStructType(@NotNull OCStructSymbol struct) {
    this(struct, null);
  }

  public OCStructType(@NotNull OCStructSymbol struct, @Nullable String typedefName) {
    // Collections.singletonList is immutable, so a type with more than one definition has to be
    // given a new list through the field, not added to.
    myStructs = Collections.singletonList(struct);
    myTypedefName = typedefName;
  }

  /**
   * The definitions of the struct; one, unless the same struct is defined more than once.
   */
  @NotNull
  public List<OCStructSymbol> getStructs() {
    return myStructs;
  }

  @NotNull
  public OCSymbolKind getKind() {
    // The kind of the first definition stands for all of them; on an empty list get(0) throws
    // IndexOutOfBoundsException, where getSymbol returns null instead.
    return myStructs.get(0).getKind();
  }

  @NotNull
  public List<OCDeclaratorSymbol> getFields() {
    // Fields of every definition in list order; a field declared in two definitions comes out
    // twice.
    List<OCDeclaratorSymbol> result = new ArrayList<OCDeclaratorSymbol>();
    for (OCStructSymbol struct : myStructs) {
      result.addAll(struct.getFields());
    }
    return result;
  }

  /**
   * The type name: "struct tag", or the typedef name of an unnamed struct.
   */
  @NotNull
  public String getTypeName() {
    OCStructSymbol struct = myStructs.get(0);
    // Only an unnamed struct takes the typedef name: "typedef struct P {...} Point" still reads
    // "struct P".
    if (struct.isUnnamed() && myTypedefName != null) return myTypedefName;
    return getKind().getNameLowercase() + " " + struct.getName();
  }

  /**
   * True when the struct holds no data: no fields, or only fields that are empty structs or
   * zero-length arrays themselves.
   */
  public boolean isEmpty(@Nullable PsiFile resolveContext, @NotNull HashSet<OCStructSymbol> processed) {
    for (OCStructSymbol struct : myStructs) {
      // The shared set stops the walk when it reaches a struct again through its fields, and
      // checks a struct listed twice only once; a struct already seen counts as empty here, so
      // callers start with a fresh set.
      if (!processed.add(struct)) continue;
      for (OCDeclaratorSymbol field : struct.getFields()) {
        OCType type = field.getType().resolve(resolveContext);
        // Only fields of an empty array or empty struct type are passed over; a field of any other
        // type, an int or a pointer included, makes the whole type non-empty. A struct with no
        // fields at all is empty.
        if (type instanceof OCArrayType && ((OCArrayType)type).isEmpty(resolveContext, processed)) continue;
        if (type instanceof OCStructType && ((OCStructType)type).isEmpty(resolveContext, processed)) continue;
        return false;
      }
    }
    return true;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitStructType(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OCStructType that = (OCStructType)o;
    // The typedef name is not compared, so the same struct reached through two typedefs is one
    // type; const is.
    return myConst == that.myConst && myStructs.equals(that.myStructs);
  }

  @Override
  public int hashCode() {
    // myConst is left out, so a const and a plain type of one struct share a hash code, which
    // equals allows.
    return myStructs.hashCode();
  }

  @Nullable
  public OCDeclaratorSymbol findField(@NotNull String name) {
    for (OCDeclaratorSymbol each : getFields()) {
      // The first match by name across the definitions; base classes are not searched here,
      // processFields does that.
      if (name.equals(each.getName())) return each;
    }
    return null;
  }

  /**
   * The symbol of the struct, union or enum the type names (its first declaration).
   */
  @Nullable
  public OCStructSymbol getSymbol() {
    return myStructs.isEmpty() ? null : myStructs.get(0);
  }

  /**
   * Processes the fields of the given name (all with null), then those of the base classes, whose
   * types the resolver resolves; false when the processor stopped.
   */
  public boolean processFields(@Nullable String name, @NotNull com.intellij.util.Processor<? super OCDeclaratorSymbol> processor,
                               @NotNull com.jetbrains.objc.symbols.OCSymbolReference.Memoization resolver) {
    for (OCDeclaratorSymbol field : getFields()) {
      // All own fields of every definition come before any base, and bases are walked depth-first
      // in declaration order; the first false from the processor ends the whole walk.
      if ((name == null || name.equals(field.getName())) && !processor.process(field)) return false;
    }
    for (OCStructSymbol struct : myStructs) {
      // Null stands for a struct with no base classes.
      if (struct.getBaseClasses() == null) continue;
      for (com.intellij.openapi.util.Pair<OCType, ?> base : struct.getBaseClasses()) {
        OCType type = resolver.resolve(base.first);
        if (type instanceof OCStructType && !((OCStructType)type).processFields(name, processor, resolver)) return false;
      }
    }
    return true;
  }

  /**
   * Processes the members of the given name (all with null) that the struct declares, then those of
   * the base classes, whose types the resolver resolves; false when the processor stopped.
   */
  public boolean processMembers(@Nullable String name, @NotNull com.intellij.util.Processor<? super com.jetbrains.objc.symbols.OCSymbol> processor,
                                @NotNull OCSymbolReference.Memoization resolver) {
    for (OCStructSymbol struct : myStructs) {
      // Members of every definition are given before any base's, as in processFields.
      if (!struct.processMembers(name, processor)) return false;
    }
    for (OCStructSymbol struct : myStructs) {
      for (OCType base : struct.getBaseCppClasses()) {
        OCType type = resolver.resolve(base);
        if (type instanceof OCStructType && !((OCStructType)type).processMembers(name, processor, resolver)) return false;
      }
    }
    return true;
  }

  /**
   * True where the struct depends on template arguments not known here: it is magic, or one of its
   * structs is a specialization for such arguments.
   */
  public boolean isMagic(@NotNull OCSymbolReference.Memoization resolver) {
    if (isMagic()) return true;
    for (OCStructSymbol struct : myStructs) {
      List<OCTypeArgument> specialization = struct.getTemplateSpecialization();
      if (specialization == null) continue;
      for (OCTypeArgument argument : specialization) {
        // Each type argument is resolved first, so a typedef that stands for an unknown template
        // parameter counts as magic too.
        if (argument instanceof OCType && ((OCType)argument).transformType(new OCTypeResolveVisitor(resolver)).isMagic()) return true;
      }
    }
    return false;
  }

  /** A struct known only by a forward declaration ("struct S;"). */
  public boolean isPredefinition() {
    OCStructSymbol symbol = getSymbol();
    // A type with no symbol at all is treated as only forward-declared.
    return symbol == null || symbol.isPredefinition();
  }

  /** A C++ class that has a pure virtual function, of its own or of a base class, that nothing overrides. */
  public boolean isAbstract(@NotNull OCSymbolReference.Memoization resolver) {
    java.util.Set<String> overridden = new HashSet<String>();
    return isAbstract(getSymbol(), resolver, overridden, new HashSet<OCStructSymbol>());
  }

  private static boolean isAbstract(@Nullable OCStructSymbol struct, @NotNull OCSymbolReference.Memoization resolver,
                                    @NotNull java.util.Set<String> overridden, @NotNull HashSet<OCStructSymbol> visited) {
    // visited makes a base reached twice (a diamond, or a cycle through unresolved names) count
    // once; its second visit answers false, so its pure functions are judged only against the
    // names of the first path.
    if (struct == null || !visited.add(struct)) return false;
    // A copy, so the names this struct adds reach only its own bases and not the bases of a
    // sibling class.
    java.util.Set<String> defined = new HashSet<String>(overridden);
    if (struct.getMembers() != null) {
      for (String name : struct.getMembers().keySet()) {
        for (com.jetbrains.objc.symbols.OCSymbol member : struct.getMembers().get(name)) {
          if (!(member instanceof com.jetbrains.objc.symbols.OCFunctionSymbol)) continue;
          if (((com.jetbrains.objc.symbols.OCFunctionSymbol)member).isPureVirtual()) {
            // Checked against the names of the derived classes only: a non-pure function of the
            // same name in the same struct does not cancel a pure one. Matching is by name, so an
            // overload with other parameters counts as overriding.
            if (!overridden.contains(name)) return true;
          }
          else {
            defined.add(name);
          }
        }
      }
    }
    for (OCType base : struct.getBaseCppClasses()) {
      OCType resolved = base.resolve(resolver.getFile());
      if (resolved instanceof OCStructType && isAbstract(((OCStructType)resolved).getSymbol(), resolver, defined, visited)) return true;
    }
    return false;
  }
}
