package com.jetbrains.objc.symbols;

import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The C++ operators a class overloads as member functions: the one of an operator's name that
 * takes the given argument types (any, when they are not given).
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
    return resolveOperator(type, "operator->", null, file);
  }

  /** The binary operator of the sign ("+=") that the class declares for a right operand of the type. */
  @Nullable
  public static OCFunctionSymbol resolveBinaryOperator(@NotNull OCStructType type, @NotNull String sign, @NotNull OCType argumentType, @Nullable OCFile file) {
    return resolveOperator(type, "operator" + sign, java.util.Collections.singletonList(argumentType), file);
  }

  @Nullable
  private static OCFunctionSymbol resolveOperator(@NotNull OCStructType type, @NotNull String name, @Nullable List<OCType> argumentTypes,
                                                  @Nullable OCFile file) {
    for (OCStructSymbol struct : type.getStructs()) {
      if (struct.getMembers() == null) continue;
      for (OCSymbol member : struct.getMembers().get(name)) {
        if (member instanceof OCFunctionSymbol && accepts((OCFunctionSymbol)member, argumentTypes, file)) return (OCFunctionSymbol)member;
      }
    }
    return null;
  }

  private static boolean accepts(@NotNull OCFunctionSymbol operator, @Nullable List<OCType> argumentTypes, @Nullable OCFile file) {
    if (argumentTypes == null) return true;
    List<OCType> parameters = operator.getType().getArgumentTypes();
    if (parameters.size() != argumentTypes.size() && !operator.isVararg()) return false;
    for (int i = 0; i < Math.min(parameters.size(), argumentTypes.size()); i++) {
      if (!parameters.get(i).isCompatible(argumentTypes.get(i), file)) return false;
    }
    return true;
  }
}
