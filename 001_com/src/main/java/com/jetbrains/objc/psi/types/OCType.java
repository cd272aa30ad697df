package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeNameVisitor;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C, C++ or Objective-C type as a declaration writes it. Types are values: they are compared by
 * what they describe, stored in the symbol tables and shared between symbols.
 */
public abstract class OCType implements OCTypeArgument, Cloneable {
  private static final long serialVersionUID = -3381920475729384611L;

  public boolean myConst;

  public abstract <T> T accept(OCTypeVisitor<T> visitor);

  /**
   * The type with the names it uses looked up from the context file: typedefs replaced by what
   * they stand for, class names by object types.
   */
  @NotNull
  public OCType resolve(@Nullable PsiFile context) {
    return this;
  }

  public boolean isConst() {
    return myConst;
  }

  @NotNull
  public OCType cloneWithConstModifier() {
    OCType copy = copy();
    copy.myConst = true;
    return copy;
  }

  /**
   * A shallow copy, for changing a modifier of a type that is shared.
   */
  @NotNull
  protected OCType copy() {
    try {
      return (OCType)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * True for pointers to Objective-C objects and for id.
   */
  public boolean isPointerToObjectCompatible() {
    return false;
  }

  /**
   * True for NSString * and for C strings.
   */
  public boolean isPointerToString() {
    return false;
  }

  @NotNull
  public OCType convertArrayToPointer(@Nullable PsiFile context) {
    return this;
  }

  /**
   * The type as written in code, e.g. "NSString *" or "const unsigned int".
   */
  @NotNull
  public String getName() {
    return getCanonicalName(false, false);
  }

  /**
   * With fullName, names carry their C++ qualifiers; with withArguments, their template arguments.
   */
  @NotNull
  public String getCanonicalName(boolean fullName, boolean withArguments) {
    return accept(new OCTypeNameVisitor(fullName, withArguments));
  }

  @Override
  public String getCanonicalName(boolean fullName, @Nullable PsiElement context) {
    return getCanonicalName(fullName, true);
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * The type a pointer or array finally points to; any other type is its own.
   */
  public OCType getTerminalType() {
    return this;
  }

  /**
   * The name of the type as seen from the context.
   */
  public String getName(@Nullable PsiElement context) {
    return getCanonicalName(false, context);
  }

  /**
   * True for a pointer to "id", which may point to an object of any class.
   */
  public boolean isPointerToID() {
    return false;
  }
}
