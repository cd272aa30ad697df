package com.jetbrains.objc.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

/**
 * The text of methods written from their symbols: a declaration's header, and a definition that
 * implements or overrides it.
 */
public class OCCallableUtil {
  /** "- (ret)part:(type)name part:(type)name", or "+ (ret)name" for a class method without parameters. */
  public static String methodSignature(OCMethodSymbol method, PsiElement context) {
    // "+ " for a class (static) method, "- " for an instance one.
    StringBuilder result = new StringBuilder(method.isStatic() ? "+ " : "- ");
    result.append('(').append(typeText(method.getReturnType())).append(')');
    boolean first = true;
    for (OCMethodSymbol.SelectorPartSymbol part : method.getSelectors()) {
      if (!first) result.append(' ');
      first = false;
      // The name's own colon is stripped so it is not doubled by the ":(" written before the
      // parameter type.
      if (part.getSelectorName() != null) result.append(selector(part));
      OCDeclaratorSymbol parameter = part.getParameter();
      // A part without a parameter writes no colon: "+ (void)reset".
      if (parameter != null) result.append(":(").append(typeText(parameter.getType())).append(')').append(parameter.getName());
    }
    if (method.isVararg()) result.append(", ...");
    return result.toString();
  }

  /**
   * A definition of the method: an empty body where it implements a declaration, else a body that
   * sends the same message to super and returns what super returns.
   */
  public static String overridingMethodText(OCMethodSymbol method, boolean isImplementation, PsiElement context) {
    StringBuilder result = new StringBuilder(methodSignature(method, context)).append(" {\n");
    if (!isImplementation) {
      // A void method's super call is not returned.
      result.append("    ").append(method.getReturnType() instanceof OCVoidType ? "" : "return ").append("[super ");
      boolean first = true;
      for (OCMethodSymbol.SelectorPartSymbol part : method.getSelectors()) {
        if (!first) result.append(' ');
        first = false;
        if (part.getSelectorName() != null) result.append(selector(part));
        // E.g. "return [super insert:obj at:idx];", passing the parameter names straight through.
        if (part.getParameter() != null) result.append(':').append(part.getParameter().getName());
      }
      result.append("];\n");
    }
    return result.append("}\n").toString();
  }

  /** The selector part's name without its colon. */
  public static String selector(OCMethodSymbol.SelectorPartSymbol part) {
    String name = part.getSelectorName();
    // "at:" gives "at"; null stays null.
    return name != null && name.endsWith(":") ? name.substring(0, name.length() - 1) : name;
  }

  /** A type as a declaration writes it: "NSString *", not "NSString*". */
  private static String typeText(OCType type) {
    // A space before each "*" that follows a word character: "NSString*" gives "NSString *",
    // "char**" gives "char **".
    return type.getName().replaceAll("(\\w)\\*", "$1 *");
  }

  /**
   * "ret name(type a, type b)" of a function, qualified with its class's name ("ret A::name(...)")
   * when it is written outside the class, and with the namespaces and classes around it that do not
   * hold the context ("ret ns::A::name(...)" at the top level); with const for a const member function.
   */
  public static String functionSignature(OCFunctionSymbol function, @org.jetbrains.annotations.Nullable OCSymbolWithQualifiedName parent,
                                         boolean inClass, PsiElement context) {
    StringBuilder result = new StringBuilder();
    // Constructors and destructors are written without a return type.
    if (!function.isCppConstructor() && !function.isCppDestructor()) result.append(typeText(function.getReturnType(), function, context)).append(' ');
    // Outside the class the name needs its class's qualifier.
    if (!inClass && parent != null && parent.getName() != null) result.append(qualifiedName(parent, context)).append("::");
    result.append(function.getName()).append('(');
    java.util.List<OCType> types = function.getType().getArgumentTypes();
    java.util.List<String> names = function.getParameterNames();
    for (int i = 0; i < types.size(); i++) {
      if (i > 0) result.append(", ");
      result.append(typeText(types.get(i), function, context));
      // An unnamed parameter, or one past the end of the names, writes its type alone.
      if (i < names.size() && !names.get(i).isEmpty()) result.append(' ').append(names.get(i));
    }
    result.append(')');
    if (function.isConst()) result.append(" const");
    return result.toString();
  }

  /**
   * A C++ type of the function as the place names it: the name of a type that a namespace or class around the
   * function declares qualified with those of them that do not hold the place ("geo::real" outside "namespace geo").
   */
  private static String typeText(OCType type, OCFunctionSymbol function, PsiElement place) {
    String text = typeText(type);
    // Only a terminal reference type written without a qualifier is considered; "geo::real" stays
    // as written.
    OCSymbolReference reference = type.getTerminalType() instanceof OCReferenceType ? ((OCReferenceType)type.getTerminalType()).getReference() : null;
    String name = reference == null || reference.getQualifiedName().getQualifier() != null ? null : reference.getQualifiedName().getName();
    // Only C++ files have namespaces and classes to qualify with.
    if (name == null || !function.getContainingOCFile().isCpp()) return text;
    CommonProcessors.FindFirstProcessor<OCSymbol> declared = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol member) {
        return member.getKind().isType();
      }
    };
    // Walks outward from the innermost scope, so the nearest scope that declares the name wins.
    for (OCSymbolWithQualifiedName scope = reference.getParent(); scope != null && scope.getName() != null; scope = scope.getParent()) {
      if (scope instanceof OCStructSymbol) ((OCStructSymbol)scope).processMembers(name, declared);
      // of a namespace, every block of it
      for (OCSymbol block : scope instanceof OCNamespaceSymbol ? OCReferenceType.findScopes(place.getContainingFile(), scope.getResolvedQualifiedName())
                                                               : java.util.Collections.<OCSymbol>emptyList()) {
        if (block instanceof OCNamespaceSymbol) ((OCNamespaceSymbol)block).processMembers(name, declared);
      }
      if (!declared.isFound()) continue;
      String qualifier = qualifiedName(scope, place);
      // Replaces only the first whole-word occurrence: "real *" becomes "geo::real *". An empty
      // qualifier means the place is already inside that scope.
      return qualifier.isEmpty() ? text : text.replaceFirst("\\b" + java.util.regex.Pattern.quote(name) + "\\b", qualifier + "::" + name);
    }
    return text;
  }

  /** "ns::A": the names of the symbol and of its parents but those of the namespace blocks that hold the place (itself one too; of a namespace, none). */
  private static String qualifiedName(OCSymbolWithQualifiedName symbol, PsiElement place) {
    java.util.List<String> names = names(symbol), around = namespacesAt(place);
    int common = 0;
    while (common < around.size() && common < names.size() - (symbol instanceof OCNamespaceSymbol ? 0 : 1) && around.get(common).equals(names.get(common))) common++;
    return com.intellij.openapi.util.text.StringUtil.join(names.subList(common, names.size()), "::");
  }

  /** Whether the namespace blocks that hold the place (itself one too) are all around the symbol: its members may be defined there. */
  public static boolean isInNamespacesAt(OCSymbolWithQualifiedName symbol, PsiElement place) {
    java.util.List<String> names = names(symbol), around = namespacesAt(place);
    // Strictly shorter, so the place must lie outside the symbol itself. Names [ns, A] with around
    // [ns] is true; with around [other], false.
    return around.size() < names.size() && names.subList(0, around.size()).equals(around);
  }

  private static java.util.List<String> names(OCSymbolWithQualifiedName symbol) {
    java.util.List<String> result = new java.util.ArrayList<String>();
    // Outermost first; stops at the first unnamed parent, so an anonymous scope cuts the chain.
    for (OCSymbolWithQualifiedName each = symbol; each != null && each.getName() != null; each = each.getParent()) result.add(0, each.getName());
    return result;
  }

  public static java.util.List<String> namespacesAt(PsiElement place) {
    java.util.List<String> result = new java.util.ArrayList<String>();
    for (PsiElement each = place; each != null; each = each.getParent()) {
      // Unnamed namespaces are skipped; outermost first.
      if (each instanceof OCCppNamespace && ((PsiNamedElement)each).getName() != null) result.add(0, ((PsiNamedElement)each).getName());
    }
    return result;
  }

  /** A definition of the function written outside its class, qualified with the name of the class that gets it. */
  public static String overridingFunctionText(OCFunctionSymbol function, @org.jetbrains.annotations.Nullable OCSymbolWithQualifiedName parent,
                                              PsiElement context) {
    return overridingFunctionText(function, functionSignature(function, parent, false, context), context);
  }

  /** A definition of the function with the signature: a body that returns the default value of its return type. */
  public static String overridingFunctionText(OCFunctionSymbol function, String signature, PsiElement context) {
    OCType returnType = function.getReturnType();
    StringBuilder result = new StringBuilder(signature).append(" {\n");
    // Constructors, destructors and void functions get an empty body; others return their return
    // type's default value.
    if (!(returnType instanceof OCVoidType) && !function.isCppConstructor() && !function.isCppDestructor()) {
      result.append("    return ").append(returnType.getDefaultValue()).append(";\n");
    }
    return result.append("}\n").toString();
  }
}
