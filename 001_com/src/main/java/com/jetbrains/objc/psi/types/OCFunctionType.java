package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a function: its return type and parameter types (with the parameter names, when
 * the declaration gives them). A const function type is a C++ const member function.
 */
public class OCFunctionType extends OCType {
  private static final long serialVersionUID = -8820197340197263514L;

  public OCType myReturnType;
  public List<OCType> myArgumentTypes;
  @Nullable public List<String> myArgumentNames;

  public OCFunctionType() {
  }

  public OCFunctionType(@NotNull OCType returnType, @Nullable List<OCType> argumentTypes) {
    this(returnType, argumentTypes, null);
  }

  public OCFunctionType(@NotNull OCType returnType, @Nullable List<OCType> argumentTypes, @Nullable List<String> argumentNames) {
    this(returnType, argumentTypes, argumentNames, false);
  }

  public OCFunctionType(@NotNull OCType returnType, @Nullable List<OCType> argumentTypes, @Nullable List<String> argumentNames,
                        boolean isConst) {
    myReturnType = returnType;
    // A null list becomes the immutable empty list, so getArgumentTypes is never null for an
    // instance built by these constructors.
    myArgumentTypes = argumentTypes != null ? argumentTypes : Collections.<OCType>emptyList();
    // Parameter names take no part in equals, hashCode or the comparisons below: declarations that
    // differ only in names are the same type.
    myArgumentNames = argumentNames;
    myConst = isConst;
  }

  @NotNull
  public OCType getReturnType() {
    return myReturnType;
  }

  @NotNull
  public List<OCType> getArgumentTypes() {
    return myArgumentTypes;
  }

  @Nullable
  public List<String> getArgumentNames() {
    return myArgumentNames;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitFunctionType(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof OCFunctionType)) return false;
    OCFunctionType that = (OCFunctionType)o;
    // Constness is compared here but left out of hashCode; this stays consistent, since equal
    // types still hash alike.
    return myConst == that.myConst && myReturnType.equals(that.myReturnType) && myArgumentTypes.equals(that.myArgumentTypes);
  }

  @Override
  public int hashCode() {
    return 31 * myReturnType.hashCode() + myArgumentTypes.hashCode();
  }

  /** Of the return and parameter types each: a class's name in its member's declaration and in its definition out of it alike. */
  @Override
  public boolean equalsAfterResolving(@NotNull OCType other, @Nullable PsiFile context) {
    // The sizes are compared first so the loop can index the other list at every position.
    if (!(other instanceof OCFunctionType) || myConst != other.myConst || myArgumentTypes.size() != ((OCFunctionType)other).myArgumentTypes.size() ||
        !myReturnType.equalsAfterResolving(((OCFunctionType)other).myReturnType, context)) return false;
    for (int i = 0; i < myArgumentTypes.size(); i++) {
      if (!myArgumentTypes.get(i).equalsAfterResolving(((OCFunctionType)other).myArgumentTypes.get(i), context)) return false;
    }
    return true;
  }

  /** Parameters that end with "...": a call may pass more arguments. */
  /** A C++ const member function's type. */
  public boolean isConstFunction() {
    return myConst;
  }

  /**
   * Whether the other is a function type of the same parameters and constness (of another overload it is not); return types aside.
   * A parameter's type named by a struct, class or typedef is the same where each resolves to one type, each in its own file.
   */
  public boolean hasSameParameters(OCType other, @Nullable PsiFile context, @Nullable PsiFile otherContext) {
    if (!(other instanceof OCFunctionType) || myConst != other.myConst || myArgumentTypes.size() != ((OCFunctionType)other).myArgumentTypes.size()) return false;
    for (int i = 0; i < myArgumentTypes.size(); i++) {
      OCType mine = myArgumentTypes.get(i), its = ((OCFunctionType)other).myArgumentTypes.get(i);
      // Plain equality first. Only when that fails and a context is given are both resolved, each
      // in its own file; with no context, only equal types match.
      if (!mine.equals(its) && (context == null || !mine.resolve(context).equals(its.resolve(otherContext)))) return false;
    }
    return true;
  }

  public boolean isVararg() {
    // The null check covers instances built by the no-argument constructor. For example, (int,
    // ...) has two entries ending in OCEllipsisType and gives true, while () gives false.
    return myArgumentTypes != null && !myArgumentTypes.isEmpty() && myArgumentTypes.get(myArgumentTypes.size() - 1) instanceof OCEllipsisType;
  }
}
