package com.jetbrains.objc.psi.types;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.visitors.OCSimpleTypeSubstitution;
import com.jetbrains.objc.psi.types.visitors.OCTypeSubstitution;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCQualifiedNameWithArguments;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type written by its name: a class, typedef, struct tag or template, looked up only when the
 * type is resolved. "NSObject<P>" keeps the protocol names it adds.
 */
public class OCReferenceType extends OCType {
  private static final long serialVersionUID = 2619384750192837465L;

  public OCSymbolReference myReference;
  public List<String> myProtocolNames;
  @Nullable public ARCAttribute myARCAttribute;
  /**
   * What the template parameters in the name stand for where it is resolved.
   */
  @NotNull public OCTypeSubstitution mySubstitution = OCTypeSubstitution.ID;

  public OCReferenceType() {
  }

  /**
   * A global name with the protocol names it adds, as "id<NSCopying>".
   */
  public OCReferenceType(@NotNull String name, @NotNull List<String> protocolNames) {
    // A global reference with no parent, no ARC attribute and no substitution.
    this(OCSymbolReference.getGlobalReference(new OCQualifiedName(name), null), protocolNames, null);
  }

  public OCReferenceType(@NotNull OCQualifiedName name, @NotNull List<OCTypeArgument> arguments, @Nullable OCSymbolWithQualifiedName parent,
                         @Nullable PsiElement localContext) {
    // A local context makes the reference local. Lookups then also search the namespaces around
    // that place and the "using" directives before it.
    this(localContext != null
         ? OCSymbolReference.getLocalReference(withArguments(name, arguments), localContext)
         : OCSymbolReference.getGlobalReference(withArguments(name, arguments), parent),
         Collections.<String>emptyList(), null);
  }

  public OCReferenceType(@NotNull OCSymbolReference reference, @NotNull List<String> protocolNames, @Nullable ARCAttribute attribute) {
    myReference = reference;
    myProtocolNames = protocolNames;
    myARCAttribute = attribute;
  }

  /**
   * The same name, resolved under the substitution.
   */
  public OCReferenceType(@NotNull OCReferenceType type, @NotNull OCTypeSubstitution substitution) {
    // The protocol list is shared with the original type, not copied.
    this(type.myReference, type.myProtocolNames, type.myARCAttribute);
    myConst = type.myConst;
    mySubstitution = substitution;
  }

  @NotNull
  public OCTypeSubstitution getSubstitution() {
    return mySubstitution;
  }

  private static OCQualifiedName withArguments(OCQualifiedName name, List<OCTypeArgument> arguments) {
    // Only a non-empty argument list builds an OCQualifiedNameWithArguments, which
    // resolveSpecialization needs to pick a specialization.
    return arguments.isEmpty() ? name : new OCQualifiedNameWithArguments(name.getQualifier(), name.getName(), arguments);
  }

  @NotNull
  public OCSymbolReference getReference() {
    return myReference;
  }

  @NotNull
  public List<String> getProtocolNames() {
    return myProtocolNames;
  }

  @Nullable
  public ARCAttribute getARCAttribute() {
    return myARCAttribute;
  }

  /**
   * The referenced name without qualifiers; an empty reference (no superclass) gives "".
   */
  @NotNull
  public String getName(@Nullable PsiFile context) {
    String name = myReference.getQualifiedName().getName();
    return name != null ? name : "";
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitReferenceType(this);
  }

  /**
   * Looks the name up among the symbols visible from the context file: a class gives an object
   * type, a struct tag a struct type, a typedef or alias the type it stands for.
   */
  @NotNull
  @Override
  public OCType resolve(@Nullable PsiFile context) {
    return resolve(context, 0);
  }

  @NotNull
  private OCType resolve(@Nullable PsiFile context, int depth) {
    String name = getName(context);
    // The depth bound stops typedef chains that lead back to themselves (A to B to A) after 16
    // levels, returning the unresolved reference. A null context or an empty name also returns
    // this.
    if (context == null || name.isEmpty() || depth > 16) return this;
    // "id<P>": an object conforming to the protocols (those found)
    if ("id".equals(name) && !myProtocolNames.isEmpty()) {
      List<OCProtocolSymbol> protocols = new ArrayList<OCProtocolSymbol>();
      for (String protocolName : myProtocolNames) {
        OCSymbol protocol = findProtocol(context, protocolName);
        if (protocol != null) protocols.add((OCProtocolSymbol)protocol);
      }
      return OCPointerType.to(new OCIdType(protocols, protocols, context.getProject()));
    }
    // "struct Point" (a struct, union or enum named with its keyword) names the tag "Point" of that kind
    final String tagKind = name.indexOf(' ') > 0 ? name.substring(0, name.indexOf(' ')) : null;
    if (tagKind != null) name = name.substring(tagKind.length() + 1);
    Condition<OCSymbol> condition = new Condition<OCSymbol>() {
      @Override
      public boolean value(OCSymbol symbol) {
        // The kind must match the keyword, so "union Point" does not find a struct Point.
        if (tagKind != null) return symbol instanceof OCStructSymbol && symbol.getKind().getNameLowercase().equals(tagKind);
        // of a class, its interface: an implementation or protocol of the name resolves to nothing
        return symbol.getKind().isType() && !(symbol instanceof OCClassSymbol &&
                                              (!(symbol instanceof OCInterfaceSymbol) || ((OCClassSymbol)symbol).getCategoryName() != null));
      }
    };
    OCSymbol symbol = findMemberType(context, name, condition);
    // Lookup order: the enclosing or named scopes first, then top-level symbols, then C++ using
    // directives. The last two apply only to unqualified names, so a qualified name that no scope
    // declares resolves to nothing.
    if (symbol == null && !isQualified()) symbol = FileSymbolTable.findNearestTopLevelSymbol(context.getProject(), name, condition, context.getVirtualFile());
    if (symbol == null && !isQualified() && context instanceof OCFile && ((OCFile)context).isCpp()) symbol = findUsingNamespaceMember((OCFile)context, name, condition);
    OCType result;
    if (symbol instanceof OCInterfaceSymbol) {
      result = new OCObjectType((OCInterfaceSymbol)symbol, Collections.<OCProtocolSymbol>emptyList(), Collections.<OCProtocolSymbol>emptyList());
    }
    else if (symbol instanceof OCStructSymbol) {
      // a struct only named, as in "struct point *gp;", stands for its definition
      OCSymbol definition = symbol.getDefinitionSymbol();
      result = new OCStructType((OCStructSymbol)resolveSpecialization(definition instanceof OCStructSymbol ? definition : symbol, context));
    }
    else if (symbol != null && !(symbol instanceof OCClassSymbol)) {
      OCType type = symbol.getType();
      // Stops a typedef whose type is this very reference, as in "typedef struct S S", from
      // resolving into itself.
      if (type.equals(this)) return this;
      // Only reference types recurse with depth + 1, so the chain bound holds; other types resolve
      // by their own rules.
      result = type instanceof OCReferenceType ? ((OCReferenceType)type).resolve(context, depth + 1) : type.resolve(context);
    }
    else if (symbol == null && tagKind == null && (symbol = findProtocol(context, name)) != null) {
      // a protocol's name, as in "@protocol(Name)", stands for an object conforming to it
      List<OCProtocolSymbol> protocols = Collections.singletonList((OCProtocolSymbol)symbol);
      result = new OCIdType(protocols, protocols, context.getProject());
    }
    else {
      return this;
    }
    // The substitution is applied to the resolved type, where the template parameters have become
    // concrete types.
    if (mySubstitution != OCTypeSubstitution.ID) result = mySubstitution.substitute(result);
    // A const written on the name ("const Name") carries over to the result unless the result is
    // already const.
    return myConst && !result.isConst() ? result.cloneWithConstModifier() : result;
  }

  private boolean isQualified() {
    // A qualifier that is only the global "::" counts as unqualified, so "::Foo" still goes
    // through top-level lookup.
    OCQualifiedName qualifier = myReference.getQualifiedName().getQualifier();
    return qualifier != null && !qualifier.isGlobal();
  }

  /**
   * C++: the type of the name that the namespaces or classes its qualifier names declare ("shop::Tool",
   * "Box::Mode"); of an unqualified name, the one its parent's scope or a scope around that declares
   * ("Mode" in "class Box"), or a namespace whose blocks hold a local name's place, the nearest.
   */
  @Nullable
  private OCSymbol findMemberType(@NotNull PsiFile context, @NotNull String name, @NotNull final Condition<OCSymbol> condition) {
    List<OCSymbol> scopes = new ArrayList<OCSymbol>();
    if (isQualified()) scopes = findScopes(context, myReference.getQualifiedName().getQualifier());
    else {
      // Walks from the nearest parent outward, so a member of an inner scope wins over one of an
      // outer scope.
      for (OCSymbolWithQualifiedName parent = myReference.getParent(); parent != null; parent = parent.getParent()) {
        // a namespace with its other blocks (a header's, of a member defined in a block of its class's namespace)
        if (parent instanceof OCNamespaceSymbol && parent.getResolvedQualifiedName() != null) scopes.addAll(findScopes(context, parent.getResolvedQualifiedName()));
        else scopes.add(parent);
      }
      // a name written in a type element (a local's, a parameter's, a cast's): the namespaces whose blocks hold its place
      if (myReference.isLocal()) scopes.addAll(OCResolveUtil.getCppNamespacesAround(myReference.getLocalContext()));
    }
    CommonProcessors.FindFirstProcessor<OCSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        return condition.value(symbol);
      }
    };
    for (OCSymbol scope : scopes) {
      if (scope instanceof OCStructSymbol) ((OCStructSymbol)scope).processMembers(name, finder);
      else if (scope instanceof OCNamespaceSymbol) ((OCNamespaceSymbol)scope).processMembers(name, finder);
      // Stops at the first scope that declares a matching name.
      if (finder.isFound()) break;
    }
    return finder.getFoundValue();
  }

  /** C++: the type of the name that a namespace of a "using namespace N;" the file sees (before a local name's place) declares. */
  @Nullable
  private OCSymbol findUsingNamespaceMember(@NotNull OCFile context, @NotNull String name, @NotNull final Condition<OCSymbol> condition) {
    CommonProcessors.FindFirstProcessor<OCSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        return condition.value(symbol);
      }
    };
    OCResolveUtil.processUsingNamespaceMembers(name, context, myReference.isLocal() ? myReference.getLocalContext().getTextOffset() : -1, finder);
    return finder.getFoundValue();
  }

  /** The namespaces and the defined structs or classes that the qualified name names, a qualifier's among its members. */
  @NotNull
  public static List<OCSymbol> findScopes(@NotNull PsiFile context, @NotNull OCQualifiedName qualifiedName) {
    final List<OCSymbol> result = new ArrayList<OCSymbol>();
    Processor<OCSymbol> scopes = new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        // A forward-declared struct is no scope because its members are not in it. Returning true
        // collects every match rather than the first.
        if (symbol instanceof OCNamespaceSymbol || symbol instanceof OCStructSymbol && !symbol.isPredefinition()) result.add(symbol);
        return true;
      }
    };
    OCQualifiedName qualifier = qualifiedName.getQualifier();
    // Recurses from the leftmost qualifier. For "a::b::C", it finds the top-level scopes named a,
    // then b among their members, then C among those.
    if (qualifier == null || qualifier.isGlobal()) {
      FileSymbolTable.processTopLevelSymbols(context.getProject(), scopes, qualifiedName.getName());
      return result;
    }
    for (OCSymbol outer : findScopes(context, qualifier)) {
      if (outer instanceof OCStructSymbol) ((OCStructSymbol)outer).processMembers(qualifiedName.getName(), scopes);
      else ((OCNamespaceSymbol)outer).processMembers(qualifiedName.getName(), scopes);
    }
    return result;
  }

  /** Of a template's name with arguments ("Grid<1>"), the specialization the arguments choose, or the template itself. */
  @NotNull
  private OCSymbol resolveSpecialization(@NotNull OCSymbol symbol, @NotNull PsiFile context) {
    OCQualifiedName name = myReference.getQualifiedName();
    // Without template arguments, or outside an OCFile, the symbol found stays as it is.
    if (!(name instanceof OCQualifiedNameWithArguments) || !(context instanceof OCFile)) return symbol;
    ArrayList<OCSymbol> structs = new ArrayList<OCSymbol>();
    for (OCSymbol each : myReference.resolveToSymbols((OCFile)context)) {
      // Only struct symbols of the same kind as the one found are candidates.
      if (each instanceof OCStructSymbol && each.getKind() == symbol.getKind()) structs.add(each);
    }
    for (OCSymbol each : OCSimpleTypeSubstitution.resolveTemplateSpecialization(
      structs, ((OCQualifiedNameWithArguments)name).getArguments(), new OCSymbolReference.Memoization(context))) {
      // The first struct among the chosen symbols wins; if there is none, the template itself is
      // kept.
      if (each instanceof OCStructSymbol) return each;
    }
    return symbol;
  }

  @Nullable
  private static OCSymbol findProtocol(@NotNull PsiFile context, @NotNull String name) {
    return FileSymbolTable.findNearestTopLevelSymbol(context.getProject(), name, new Condition<OCSymbol>() {
      @Override
      public boolean value(OCSymbol symbol) {
        // A protocol category of the name is skipped; only the protocol itself counts.
        return symbol instanceof OCProtocolSymbol && ((OCClassSymbol)symbol).getCategoryName() == null;
      }
    }, context.getVirtualFile());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OCReferenceType that = (OCReferenceType)o;
    // The ARC attribute and the substitution are not compared, so references that differ only in
    // them are equal. The hash uses the reference alone.
    return myConst == that.myConst && myReference.equals(that.myReference) && myProtocolNames.equals(that.myProtocolNames);
  }

  @Override
  public int hashCode() {
    return myReference.hashCode();
  }

  /**
   * The type that the name written in the text refers to, e.g. "NSObject".
   */
  @NotNull
  public static OCReferenceType fromText(@NotNull String text) {
    // Trimmed, so surrounding whitespace does not change the name. The text becomes one global
    // name with no protocols.
    return new OCReferenceType(text.trim(), Collections.<String>emptyList());
  }

  /** The type the name stands for in the file, as "NSMutableArray" for its object type. */
  @NotNull
  public static OCType resolvedFromText(@NotNull String name, @Nullable PsiFile context) {
    // With a null context the unresolved reference is returned.
    return new OCReferenceType(name, Collections.<String>emptyList()).resolve(context);
  }
}
