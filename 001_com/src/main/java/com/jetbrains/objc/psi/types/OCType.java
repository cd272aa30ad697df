package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeCloneVisitor;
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

  /** Whether the two types are the same once the names they use are looked up from the context file. */
  public boolean equalsAfterResolving(@NotNull OCType other, @Nullable PsiFile context) {
    return resolve(context).equals(other.resolve(context));
  }

  /** The name of the type as it is written at the place. */
  @NotNull
  public String getBestNameInContext(@Nullable PsiElement context) {
    return getName();
  }

  /**
   * The value a new variable of the type starts with, as code writes it.
   */
  public String getDefaultValue() {
    return "0";
  }

  /**
   * True for a pointer to an Objective-C object or to id.
   */
  public boolean isPointerToObject() {
    return false;
  }

  /**
   * As resolve(context); with ignoreImports, names are looked up among all the project's symbols,
   * not only those the file imports (the tables look them up so already).
   */
  @NotNull
  public OCType resolve(@Nullable PsiFile context, boolean ignoreImports) {
    return resolve(context);
  }

  /**
   * The type both this and the other type convert to, as the two branches of "c ? a : b": the wider
   * of two numbers (a real over an integer, "long" over "int"), the nearest common superclass of
   * two object pointers (else id), this type otherwise.
   */
  @NotNull
  public OCType getLeastCommonType(@NotNull OCType other, @Nullable PsiElement context) {
    if (equals(other) || other instanceof OCUnknownType) return this;
    if (this instanceof OCUnknownType) return other;
    if (this instanceof OCRealType || other instanceof OCRealType) {
      if (!(other instanceof OCRealType)) return this;
      if (!(this instanceof OCRealType)) return other;
      return ((OCRealType)other).getTypeName().length() > ((OCRealType)this).getTypeName().length() ? other : this;
    }
    if (this instanceof OCIntType && other instanceof OCIntType) {
      return integerRank((OCIntType)other) > integerRank((OCIntType)this) ? other : this;
    }
    if (isPointerToObject() && other.isPointerToObject()) {
      OCObjectType mine = (OCObjectType)((OCPointerType)this).getRefType();
      OCObjectType theirs = (OCObjectType)((OCPointerType)other).getRefType();
      if (mine instanceof OCIdType) return this;
      if (theirs instanceof OCIdType) return other;
      for (OCObjectType superType = mine; superType != null; superType = superType.getSuperType()) {
        for (OCObjectType otherSuper = theirs; otherSuper != null; otherSuper = otherSuper.getSuperType()) {
          if (superType.getClassName().equals(otherSuper.getClassName())) return OCPointerType.to(superType);
        }
      }
      return OCIdType.pointerToID(mine.getInterface().getProject());
    }
    return this;
  }

  private static int integerRank(OCIntType type) {
    String name = type.getTypeName();
    return name.contains("long long") ? 4 : name.contains("long") ? 3 : name.contains("char") ? 0 : name.contains("short") ? 1 : 2;
  }

  /**
   * The type rebuilt by the visitor, as a substitution or a resolve rewrites it.
   */
  @NotNull
  public OCType transformType(@NotNull OCTypeCloneVisitor visitor) {
    return accept(visitor);
  }

  /**
   * True where the type depends on template arguments not known here.
   */
  public boolean isMagic() {
    return false;
  }
}
