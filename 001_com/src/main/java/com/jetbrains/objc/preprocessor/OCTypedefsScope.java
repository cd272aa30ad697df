package com.jetbrains.objc.preprocessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The names the parser must know to read C: which identifiers name types (typedefs, classes,
 * struct tags in C++, templates) and which name values. Scopes nest (a file over the headers it
 * includes, a function body over its file, a C++ namespace over its parent); a name is looked up
 * in a scope, the namespaces it uses, then its parents.
 */
public class OCTypedefsScope {
  /**
   * TYPE, TEMPLATE_TYPE and OBJC_INTERFACE name types, VALUE and TEMPLATE_VALUE name values, and
   * NAMESPACE names a namespace; the static tests below group them.
   */
  public enum Kind {
    TYPE, TEMPLATE_TYPE, OBJC_INTERFACE, VALUE, TEMPLATE_VALUE, NAMESPACE
  }

  /**
   * Null, an unknown name, is not a type; the same holds for the other tests.
   */
  public static boolean isType(@Nullable Kind kind) {
    return kind == Kind.TYPE || kind == Kind.TEMPLATE_TYPE || kind == Kind.OBJC_INTERFACE;
  }

  /**
   * Names that may start a C++ type: types other than Objective-C classes, and namespaces.
   */
  public static boolean isCppType(@Nullable Kind kind) {
    return kind == Kind.TYPE || kind == Kind.TEMPLATE_TYPE || kind == Kind.NAMESPACE;
  }

  public static boolean isValue(@Nullable Kind kind) {
    return kind == Kind.VALUE || kind == Kind.TEMPLATE_VALUE;
  }

  public static boolean isTemplate(@Nullable Kind kind) {
    return kind == Kind.TEMPLATE_TYPE || kind == Kind.TEMPLATE_VALUE;
  }

  @NotNull
  public static Kind getTypeKind(boolean isTemplate) {
    return isTemplate ? Kind.TEMPLATE_TYPE : Kind.TYPE;
  }

  /**
   * The scopes a lookup went through, so that namespaces using each other end the lookup.
   */
  public static class UsingsAccumulator {
    /**
     * Scopes do not override equals, so a scope counts as visited by identity.
     */
    private final Set<OCTypedefsScope> myVisited = new HashSet<OCTypedefsScope>();

    /**
     * False when the scope was already searched in this lookup.
     */
    boolean visit(OCTypedefsScope scope) {
      return myVisited.add(scope);
    }
  }

  @Nullable private final OCTypedefsScope myParent;
  /**
   * A later definition of a name in the same scope replaces the earlier kind.
   */
  private final Map<String, Kind> myNames = new HashMap<String, Kind>();
  private final Map<String, OCTypedefsScope> myNamespaces = new HashMap<String, OCTypedefsScope>();
  /**
   * Stored as written and resolved at each lookup, so a namespace defined after the using is still
   * found.
   */
  private final List<List<String>> myNamespaceUsings = new ArrayList<List<String>>();
  /** Of a namespace's scope, the scope of the namespace that the scopes it is layered over (the included headers') made. */
  @Nullable private OCTypedefsScope myReopened;

  public OCTypedefsScope() {
    this(null);
  }

  public OCTypedefsScope(@Nullable OCTypedefsScope parent) {
    myParent = parent;
  }

  @Nullable
  public OCTypedefsScope getParent() {
    return myParent;
  }

  @NotNull
  public OCTypedefsScope defineLocalScope() {
    return new OCTypedefsScope(this);
  }

  /**
   * Lookups go on from the parent; names defined in this scope are no longer reached from it.
   */
  @Nullable
  public OCTypedefsScope dropAndGetParent() {
    return myParent;
  }

  public void defineInterface(@NotNull String name) {
    myNames.put(name, Kind.OBJC_INTERFACE);
  }

  public void defineTypedef(@NotNull String name, boolean isTemplate) {
    myNames.put(name, getTypeKind(isTemplate));
  }

  public void defineValue(@NotNull String name, boolean isTemplate) {
    myNames.put(name, isTemplate ? Kind.TEMPLATE_VALUE : Kind.VALUE);
  }

  /**
   * The scope of the namespace, made on its first definition and reused when it is reopened (a block
   * of a namespace that an included header declares sees the header's names of it); the
   * name of a class seen from here, whose scope it is too, stays a type.
   */
  @NotNull
  public OCTypedefsScope defineNamespace(@NotNull String name) {
    OCTypedefsScope namespace = myNamespaces.get(name);
    // Reopening the name in the same scope returns the same scope, so its names add up.
    if (namespace == null) {
      namespace = new OCTypedefsScope(this);
      // in a namespace, its reopened scope's namespace; in a scope layered over another (not a namespace), the other's
      namespace.myReopened = myReopened != null ? myReopened.myNamespaces.get(name)
                             : myParent != null && !myParent.myNamespaces.containsValue(this) ? myParent.findNamespaceFromHere(Collections.singletonList(name)) : null;
      myNamespaces.put(name, namespace);
    }
    // If the name is already a type seen from here, it stays a type; otherwise it is marked a
    // namespace.
    if (!isType(isTypedefInParents(name, new UsingsAccumulator()))) myNames.put(name, Kind.NAMESPACE);
    return namespace;
  }

  public void defineNamespaceAlias(@NotNull String name, @NotNull String target) {
    defineNamespaceAlias(name, Collections.singletonList(target));
  }

  public void defineNamespaceAlias(@NotNull String name, @NotNull List<String> target) {
    OCTypedefsScope namespace = findNamespace(target, new UsingsAccumulator());
    // An unknown target makes no scope, but the name is still marked a namespace.
    if (namespace != null) {
      myNamespaces.put(name, namespace);
    }
    myNames.put(name, Kind.NAMESPACE);
  }

  public void defineNamespaceUsing(@NotNull String name) {
    defineNamespaceUsing(Collections.singletonList(name));
  }

  public void defineNamespaceUsing(@NotNull List<String> name) {
    myNamespaceUsings.add(name);
  }

  public void defineSymbolUsing(@NotNull String name) {
    defineSymbolUsing(Collections.singletonList(name));
  }

  /**
   * "using A::b" makes b known here as what it is in A.
   */
  public void defineSymbolUsing(@NotNull List<String> name) {
    // An empty name defines nothing.
    if (name.isEmpty()) return;
    Kind kind = isTypedefInParents(name, new UsingsAccumulator());
    // Only the last part is defined, e.g. "vector" for ["std", "vector"]; an unknown name becomes
    // a value.
    myNames.put(name.get(name.size() - 1), kind != null ? kind : Kind.VALUE);
  }

  /**
   * Defines the names with the kinds (a template's parameters) and returns the kinds they had
   * before, so that defining the result again restores them; a null kind removes the name.
   */
  @Nullable
  public List<Kind> defineTypedefsList(@Nullable List<String> names, @Nullable List<Kind> kinds) {
    if (names == null) return null;
    List<Kind> previous = new ArrayList<Kind>(names.size());
    for (int i = 0; i < names.size(); i++) {
      // Names beyond the kinds, or all of them when kinds is null, are removed. Example: names [T,
      // U] and kinds [TYPE] make T a type, remove U, and return their old kinds.
      Kind kind = kinds != null && i < kinds.size() ? kinds.get(i) : null;
      previous.add(kind != null ? myNames.put(names.get(i), kind) : myNames.remove(names.get(i)));
    }
    return previous;
  }

  /**
   * What the name is in this scope or the ones around it; null when it is not known.
   */
  @Nullable
  public Kind isTypedefInParents(@NotNull String name, @NotNull UsingsAccumulator accumulator) {
    // Innermost first, so an inner definition hides an outer one.
    for (OCTypedefsScope scope = this; scope != null; scope = scope.myParent) {
      Kind kind = scope.findHere(name, accumulator);
      if (kind != null) return kind;
    }
    return null;
  }

  /**
   * What a qualified name, e.g. ["std", "vector"], is, looked up from this scope outwards.
   */
  @Nullable
  public Kind isTypedefInParents(@NotNull List<String> name, @NotNull UsingsAccumulator accumulator) {
    if (name.size() == 1) return isTypedefInParents(name.get(0), accumulator);
    for (OCTypedefsScope scope = this; scope != null; scope = scope.myParent) {
      Kind kind = scope.findQualified(name, accumulator);
      if (kind != null) return kind;
    }
    return null;
  }

  /**
   * The same for a name that starts with "::" (an empty first part): looked up from the outermost
   * scope.
   */
  @Nullable
  public Kind isTypedefInGlobal(@NotNull List<String> name, @NotNull UsingsAccumulator accumulator) {
    OCTypedefsScope global = this;
    while (global.myParent != null) global = global.myParent;
    // ["", "std", "size_t"] looks up std::size_t; "::" alone leaves nothing and gives null.
    List<String> rest = !name.isEmpty() && name.get(0).isEmpty() ? name.subList(1, name.size()) : name;
    if (rest.isEmpty()) return null;
    return rest.size() == 1 ? global.findHere(rest.get(0), accumulator) : global.findQualified(rest, accumulator);
  }

  @Nullable
  private Kind findHere(String name, UsingsAccumulator accumulator) {
    // A scope visited earlier gives null, which ends cycles such as A using B and B using A.
    if (!accumulator.visit(this)) return null;
    Kind kind = myNames.get(name);
    if (kind != null) return kind;
    // Usings are tried in the order defined; the first hit wins, and all come before the reopened
    // scope.
    for (List<String> using : myNamespaceUsings) {
      OCTypedefsScope namespace = findNamespaceFromHere(using);
      if (namespace != null) {
        kind = namespace.findHere(name, accumulator);
        if (kind != null) return kind;
      }
    }
    return myReopened != null ? myReopened.findHere(name, accumulator) : null;
  }

  @Nullable
  private Kind findQualified(List<String> name, UsingsAccumulator accumulator) {
    // The prefix follows only nested namespaces of this scope, not usings; the last part is found
    // with findHere.
    OCTypedefsScope namespace = findNamespaceHere(name.subList(0, name.size() - 1));
    return namespace != null ? namespace.findHere(name.get(name.size() - 1), accumulator) : null;
  }

  @Nullable
  private OCTypedefsScope findNamespaceHere(List<String> path) {
    // An empty path gives this scope.
    OCTypedefsScope current = this;
    for (String part : path) {
      current = current.myNamespaces.get(part);
      if (current == null) return null;
    }
    return current;
  }

  @Nullable
  private OCTypedefsScope findNamespaceFromHere(List<String> path) {
    // The innermost scope that has the whole path wins.
    for (OCTypedefsScope scope = this; scope != null; scope = scope.myParent) {
      OCTypedefsScope namespace = scope.findNamespaceHere(path);
      if (namespace != null) return namespace;
    }
    return null;
  }

  @Nullable
  private OCTypedefsScope findNamespace(List<String> path, UsingsAccumulator accumulator) {
    // A leading empty part, from "::", is dropped; the rest is still resolved from this scope
    // outwards.
    List<String> rest = !path.isEmpty() && path.get(0).isEmpty() ? path.subList(1, path.size()) : path;
    return findNamespaceFromHere(new ArrayList<String>(rest));
  }

  @Override
  public String toString() {
    // As "[a, b] < [c]": this scope's names, then its parents'.
    return myNames.keySet() + (myParent != null ? " < " + myParent : "");
  }

}
