package com.jetbrains.objc.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The C++ operators a class overloads as member functions: the one of an operator's name that
 * takes the given argument types (any, when they are not given); and the free functions of an operator.
 */
public class OCNonStaticOperatorType {
  private OCNonStaticOperatorType() {
  }

  @Nullable
  public static OCFunctionSymbol resolveAssignmentOperator(@NotNull OCStructType type, @Nullable List<OCType> argumentTypes, @Nullable OCFile file) {
    return resolveOperator(type, "operator=", argumentTypes, file);
  }

  @Nullable
  public static OCFunctionSymbol resolveCallOperator(@NotNull OCStructType type, @Nullable List<OCType> argumentTypes, @Nullable OCFile file) {
    return resolveOperator(type, "operator()", argumentTypes, file);
  }

  @Nullable
  public static OCFunctionSymbol resolveDerefOperator(@NotNull OCStructType type, @Nullable OCFile file) {
    // "->" takes no arguments, so the first overload found is used.
    return resolveOperator(type, "operator->", null, file);
  }

  /** The binary operator of the sign ("+=") that the class declares for a right operand of the type. */
  @Nullable
  public static OCFunctionSymbol resolveBinaryOperator(@NotNull OCStructType type, @NotNull String sign, @NotNull OCType argumentType, @Nullable OCFile file) {
    // "+=" looks up "operator+=" with one parameter, the right operand; the left operand is the
    // object itself.
    return resolveOperator(type, "operator" + sign, java.util.Collections.singletonList(argumentType), file);
  }

  /**
   * The free function of the binary operator of the sign ("+") that takes the operands' types: of the namespaces
   * around the place, of the files the place's file sees, of a namespace "using namespace" brings in, or of the
   * namespace of an operand's class.
   */
  @Nullable
  public static OCFunctionSymbol resolveFreeBinaryOperator(@NotNull PsiElement place, @NotNull String sign, @NotNull OCType lType,
                                                           @NotNull OCType rType) {
    // The place must lie in an OCFile, or the cast fails.
    final OCFile file = (OCFile)place.getContainingFile();
    final List<OCType> argumentTypes = Arrays.asList(lType, rType);
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        return symbol instanceof OCFunctionSymbol && accepts((OCFunctionSymbol)symbol, argumentTypes, file);
      }
    };
    String name = "operator" + sign;
    // Each further lookup runs only while nothing has been found, so an operator of the enclosing
    // namespaces wins over a global one, and a global one wins over one brought in by "using
    // namespace".
    OCResolveUtil.processCppNamespaceMembers(name, place, -1, processor);
    if (!processor.isFound()) OCResolveUtil.processGlobalSymbols(name, place, processor);
    if (!processor.isFound()) OCResolveUtil.processUsingNamespaceMembers(name, file, place.getTextOffset(), processor);
    // The namespaces of the operands' classes come last, the left operand's before the right
    // operand's.
    for (OCType type : argumentTypes) {
      OCStructSymbol struct = type instanceof OCStructType ? ((OCStructType)type).getSymbol() : null;
      if (!processor.isFound() && struct != null && struct.getParent() instanceof OCNamespaceSymbol) {
        ((OCNamespaceSymbol)struct.getParent()).processMembers(name, processor);
      }
    }
    // Null when nothing matched; the cast holds because accept takes only function symbols.
    return (OCFunctionSymbol)processor.getFoundValue();
  }

  @Nullable
  private static OCFunctionSymbol resolveOperator(@NotNull OCStructType type, @NotNull String name, @Nullable List<OCType> argumentTypes,
                                                  @Nullable OCFile file) {
    // The first struct with a matching overload wins. A struct without a body is skipped.
    for (OCStructSymbol struct : type.getStructs()) {
      if (struct.getMembers() == null) continue;
      for (OCSymbol member : struct.getMembers().get(name)) {
        if (member instanceof OCFunctionSymbol && accepts((OCFunctionSymbol)member, argumentTypes, file)) return (OCFunctionSymbol)member;
      }
    }
    return null;
  }

  private static boolean accepts(@NotNull OCFunctionSymbol operator, @Nullable List<OCType> argumentTypes, @Nullable OCFile file) {
    // Without argument types, every overload of the name is accepted.
    if (argumentTypes == null) return true;
    List<OCType> parameters = operator.getType().getArgumentTypes();
    // A vararg operator may differ in count, and only the shared prefix is compared: with
    // parameters (int, ...) and three arguments, only the first is checked.
    if (parameters.size() != argumentTypes.size() && !operator.isVararg()) return false;
    for (int i = 0; i < Math.min(parameters.size(), argumentTypes.size()); i++) {
      if (!parameters.get(i).isCompatible(argumentTypes.get(i), file)) return false;
    }
    return true;
  }
}
