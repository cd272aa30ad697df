package com.jetbrains.objc.psi.types;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeCloneVisitor;
import com.jetbrains.objc.inspections.OCInspections;
import com.jetbrains.objc.lang.OCExpressionEvaluator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.types.visitors.OCTypeCloneVisitor;
import com.jetbrains.objc.psi.types.visitors.OCTypeEqualityVisitor;
import com.jetbrains.objc.psi.types.visitors.OCTypeNameVisitor;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C, C++ or Objective-C type as a declaration writes it. Types are values: they are compared by
 * what they describe, stored in the symbol tables and shared between symbols.
 */
public abstract class OCType implements OCTypeArgument, Cloneable {
  private static final long serialVersionUID = -3381920475729384611L;

  /**
   * Types are shared between symbols, so this is changed only on a fresh copy, as the clone-with
   * methods do.
   */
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

  /** The same, looking up names also in files the context does not import when told to. */
  @NotNull
  public OCType resolve(@Nullable PsiFile context, boolean ignoringImports) {
    return resolve(context);
  }

  public boolean isConst() {
    return myConst;
  }

  @NotNull
  public OCType cloneWithConstModifier() {
    // Copied first: setting the flag on a shared instance would make the type const for every
    // symbol holding it.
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
      // Shallow: the copy shares the types it points to, so only the outer level changes. clone()
      // on a Cloneable class does not throw, so the catch cannot be reached.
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
    return getCanonicalName(false, true);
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
    // Both sides are resolved from the same file, so a typedef and what it stands for compare
    // equal.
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
      // Real types are ranked by the length of their name: "long double" (11) over "double" (6)
      // over "float" (5).
      return ((OCRealType)other).getTypeName().length() > ((OCRealType)this).getTypeName().length() ? other : this;
    }
    if (this instanceof OCIntType && other instanceof OCIntType) {
      // On an equal rank, as "int" and "unsigned int", this type wins.
      return integerRank((OCIntType)other) > integerRank((OCIntType)this) ? other : this;
    }
    if (isPointerToObject() && other.isPointerToObject()) {
      // isPointerToObject means a pointer whose target is an object type, which the casts rely on.
      OCObjectType mine = (OCObjectType)((OCPointerType)this).getRefType();
      OCObjectType theirs = (OCObjectType)((OCPointerType)other).getRefType();
      if (mine instanceof OCIdType) return this;
      if (theirs instanceof OCIdType) return other;
      // The first class of this type's chain, counting from itself upward, that the other's chain
      // also holds: NSMutableString and NSString give NSString *.
      for (OCObjectType superType = mine; superType != null; superType = superType.getSuperType()) {
        for (OCObjectType otherSuper = theirs; otherSuper != null; otherSuper = otherSuper.getSuperType()) {
          if (superType.getClassName().equals(otherSuper.getClassName())) return OCPointerType.to(superType);
        }
      }
      // No class in common: the pair meets only at id.
      return OCIdType.pointerToID(mine.getInterface().getProject());
    }
    return this;
  }

  private static int integerRank(OCIntType type) {
    String name = type.getTypeName();
    // "long long" has to be tested before "long", which it contains. Ranks: char 0, short 1, int
    // 2, long 3, long long 4; any other name, plain "unsigned" or bool, counts as int.
    return name.contains("long long") ? 4 : name.contains("long") ? 3 : name.contains("char") ? 0 : name.contains("short") ? 1 : 2;
  }

  /**
   * The type rebuilt by the visitor, as a substitution or a resolve rewrites it.
   */
  /** The outcome of a compatibility check: the state, why, under which inspection, and its fixes. */
  public enum TypeCheckState { OK, WARNING, ERROR }

  public static class TypeCheckResult {
    public static final TypeCheckResult OK = new TypeCheckResult(TypeCheckState.OK, "", null);

    private final TypeCheckState myState;
    private final String myMessage;
    @Nullable private final Class<? extends LocalInspectionTool> myInspectionClass;
    /**
     * Null only when a caller passes a null array; the three-argument calls here give an empty
     * array.
     */
    @Nullable private final IntentionAction[] myQuickFixes;

    public TypeCheckResult(@NotNull TypeCheckState state, @NotNull String message, @Nullable Class<? extends LocalInspectionTool> inspectionClass,
                           @Nullable IntentionAction... quickFixes) {
      myState = state;
      myMessage = message;
      myInspectionClass = inspectionClass;
      myQuickFixes = quickFixes;
    }

    public TypeCheckState getState() {
      return myState;
    }

    public String getMessage() {
      return myMessage;
    }

    @Nullable
    public Class<? extends LocalInspectionTool> getInspectionClass() {
      return myInspectionClass;
    }

    @Nullable
    public IntentionAction[] getQuickFixes() {
      return myQuickFixes;
    }
  }

  /** The type's name as it reads at the place: typedef and class names as the place's file sees them. */
  @NotNull
  public String getName(@Nullable PsiElement context) {
    return getName();
  }

  /** The typedef name the type was written with, when it was; null for a type written out. */
  @Nullable
  public String getAliasName() {
    return null;
  }

  /** The guess of a type for a value of this type: an unknown type stays unknown. */
  @NotNull
  public OCType getGuessedType() {
    return this;
  }

  @NotNull
  public OCType cloneWithoutConstModifier() {
    // Gives back this same instance when there is nothing to strip, where cloneWithConstModifier
    // always copies.
    if (!myConst) return this;
    OCType copy = copy();
    copy.myConst = false;
    return copy;
  }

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

  public boolean isUnknown() {
    // auto counts as unknown until it is deduced, so no check reports on it.
    return this instanceof OCUnknownType || this instanceof OCAutoType;
  }

  public boolean isUnknownOrMagic() {
    return isUnknown() || isMagic();
  }

  public boolean isVoid() {
    return this instanceof OCVoidType;
  }

  /** char, short, int, long, bool and enums: the types of integer arithmetic. */
  public boolean isIntegerCompatible() {
    return this instanceof OCIntType || this instanceof OCStructType && ((OCStructType)this).getKind() == OCSymbolKind.ENUM;
  }

  public boolean isNumberCompatible() {
    return isIntegerCompatible() || this instanceof OCRealType;
  }

  public boolean isPointerCompatible() {
    return this instanceof OCPointerType || this instanceof OCFunctionType;
  }

  /** Numbers and pointers: what a condition or a logical operator takes. */
  public boolean isScalar() {
    return isNumberCompatible() || isPointerCompatible();
  }

  /** A scalar, or a C++ class whose conversion operator gives one (such a class is not told from another here). */
  public boolean isScalarOrConvertibleToScalar(@Nullable PsiElement context) {
    return isUnknownOrMagic() || isScalar() || isCppStructType();
  }

  public boolean isCppStructType() {
    // Only a struct with at least one C++ base class counts; a plain C struct, and a class with no
    // bases, does not.
    return this instanceof OCStructType && ((OCStructType)this).getKind() == OCSymbolKind.STRUCT
           && ((OCStructType)this).getSymbol() != null && !((OCStructType)this).getSymbol().getBaseCppClasses().isEmpty();
  }

  /** A type a variable can have: not void, not a function, not an object itself (only a pointer to it). */
  public boolean isInstanceable() {
    return !(this instanceof OCVoidType) && !(this instanceof OCFunctionType) && !(this instanceof OCObjectType);
  }

  public boolean isPointerToID() {
    return this instanceof OCPointerType && ((OCPointerType)this).getRefType() instanceof OCIdType;
  }

  /** The type Class: a pointer to the class object (objc_class). */
  public boolean isClassType() {
    OCType ref = this instanceof OCPointerType ? ((OCPointerType)this).getRefType() : null;
    return ref instanceof OCStructType && "objc_class".equals(((OCStructType)ref).getTypeName())
           || ref instanceof OCReferenceType && "Class".equals(ref.getName());
  }

  public boolean isPointerToChar() {
    // endsWith covers "char", "signed char" and "unsigned char".
    return this instanceof OCPointerType && ((OCPointerType)this).getRefType() instanceof OCIntType
           && ((OCIntType)((OCPointerType)this).getRefType()).getTypeName().endsWith("char");
  }

  /** Whether a value of the other type may be given where this type is asked for: its class is this one or a subclass. */
  public boolean isSuperType(@Nullable OCType other, @Nullable PsiFile context) {
    if (other == null) return false;
    OCType self = resolve(context);
    OCType sub = other.resolve(context);
    if (self.isPointerToObject() && sub.isPointerToObject()) {
      OCObjectType selfObject = (OCObjectType)self.getTerminalType();
      // id on either side is accepted both ways; types that are not object pointers have to be
      // equal.
      return self.isPointerToID() || sub.isPointerToID() || selfObject.isAncestorOf((OCObjectType)sub.getTerminalType());
    }
    return self.equalsAfterResolving(sub, context);
  }

  public boolean isCompatible(@NotNull OCType other, @Nullable PsiElement context) {
    return checkCompatible(other, context, null).getState() != TypeCheckState.ERROR;
  }

  public boolean isCompatible(@NotNull OCType other, @Nullable PsiElement context, @Nullable PsiElement place) {
    return checkCompatible(other, context, place).getState() != TypeCheckState.ERROR;
  }

  public TypeCheckResult checkCompatible(@NotNull OCType other, @Nullable PsiElement context) {
    return checkCompatible(other, context, null);
  }

  /**
   * Whether a value of the other type may be assigned to this type, as C and Objective-C allow it:
   * numbers to numbers; a null pointer constant to a pointer; pointers to pointers of the same
   * type, to and from void pointers and id, objects to pointers of their classes and superclasses,
   * C++ classes to pointers of their bases.
   * Integers and pointers mix with a warning, as do unrelated pointers; the rest is an error.
   */
  public TypeCheckResult checkCompatible(@NotNull OCType other, @Nullable PsiElement context, @Nullable PsiElement place) {
    PsiFile file = context != null ? context.getContainingFile() : null;
    OCType l = resolve(file);
    OCType r = other.resolve(file);
    // C++ references are checked by what they refer to, so an int & and an int match.
    if (l instanceof OCCppReferenceType) l = ((OCCppReferenceType)l).getRefType().resolve(file);
    if (r instanceof OCCppReferenceType) r = ((OCCppReferenceType)r).getRefType().resolve(file);
    // Unknown and template-dependent types are never reported, to keep guesses out of the
    // warnings.
    if (l.isUnknownOrMagic() || r.isUnknownOrMagic()) return TypeCheckResult.OK;
    // a name the symbol tables do not resolve (a typedef of a file outside the project) is not known either
    if (l instanceof OCReferenceType || r instanceof OCReferenceType) return TypeCheckResult.OK;
    String lName = l.getName(context);
    String rName = r.getName(context);
    // void matches only void.
    if (r.isVoid() || l.isVoid()) {
      return r.isVoid() && l.isVoid() ? TypeCheckResult.OK
             : new TypeCheckResult(TypeCheckState.ERROR, "'" + rName + "' is not compatible with '" + lName + "'", null);
    }
    // Any two numbers pass, narrowing or not, and this check comes before arrays decay.
    if (l.isNumberCompatible() && r.isNumberCompatible()) return TypeCheckResult.OK;
    // An array decays to a pointer and a function name to a function pointer, so both are checked
    // as pointers below.
    r = r.convertArrayToPointer(file);
    if (r instanceof OCFunctionType) r = OCPointerType.to(r);
    // Arrays are pointer types here but cannot be assigned to, so an integer to an array does not
    // take the pointer-from-integer path.
    if (l instanceof OCPointerType && !(l instanceof OCArrayType) && r.isIntegerCompatible()) {
      // Only the constant 0 is a null pointer constant; the evaluator's result has to be an
      // Integer, so a Long zero does not match.
      if (context instanceof OCExpression && Integer.valueOf(0).equals(OCExpressionEvaluator.evaluate((OCExpression)context))) {
        return TypeCheckResult.OK;
      }
      return new TypeCheckResult(TypeCheckState.WARNING, "incompatible integer to pointer conversion from '" + rName + "' to '" + lName + "'",
                                 OCInspections.IncompatiblePointers.class);
    }
    if (l.isIntegerCompatible() && r instanceof OCPointerType) {
      // bool takes a pointer silently (a pointer tested for null); the message is kept even then.
      return new TypeCheckResult(OCIntType.isBool(l) ? TypeCheckState.OK : TypeCheckState.WARNING,
                                 "incompatible pointer to integer conversion from '" + rName + "' to '" + lName + "'",
                                 OCInspections.IncompatiblePointers.class);
    }
    if (l instanceof OCPointerType && r instanceof OCPointerType) {
      OCType lRef = ((OCPointerType)l).getRefType().resolve(file);
      OCType rRef = ((OCPointerType)r).getRefType().resolve(file);
      // void pointers convert both ways, and an unknown target is not reported.
      if (lRef.isVoid() || rRef.isVoid() || lRef.isUnknownOrMagic() || rRef.isUnknownOrMagic()) return TypeCheckResult.OK;
      if (l.isPointerToObject() && r.isPointerToObject()) {
        if (l.isPointerToID() || r.isPointerToID() || ((OCObjectType)lRef).isAncestorOf((OCObjectType)rRef)) return TypeCheckResult.OK;
        return new TypeCheckResult(TypeCheckState.WARNING, "incompatible pointer types: '" + rName + "' is not a subclass of '" + lName + "'",
                                   OCInspections.IncompatiblePointers.class);
      }
      if (l.isPointerToObject() && rRef instanceof OCStructType || r.isPointerToObject() && lRef instanceof OCStructType) {
        return TypeCheckResult.OK; // a Core Foundation type and an object, bridged toll-free
      }
      if (lRef instanceof OCStructType && rRef instanceof OCStructType && ((OCStructType)lRef).getSymbol() != null
          && ((OCStructType)lRef).getSymbol().isAncestor(((OCStructType)rRef).getSymbol())) {
        return TypeCheckResult.OK; // a C++ class to its base
      }
      // functions' parameter types are names each resolved where it is written ("const Item *")
      if (lRef.accept(new OCTypeEqualityVisitor(rRef, true, true, true, false)) || lRef instanceof OCFunctionType && lRef.equalsAfterResolving(rRef, file)) {
        // Only const on the pointed-to type is checked, one level deep.
        return rRef.isConst() && !lRef.isConst()
               ? new TypeCheckResult(TypeCheckState.WARNING, "assigning '" + rName + "' to '" + lName + "' discards the 'const' qualifier",
                                     OCInspections.IncompatiblePointers.class)
               : TypeCheckResult.OK;
      }
      return new TypeCheckResult(TypeCheckState.WARNING, "incompatible pointer types '" + lName + "' and '" + rName + "'",
                                 OCInspections.IncompatiblePointers.class);
    }
    // What is left, structs and the like, has to be the same type.
    if (l.accept(new OCTypeEqualityVisitor(r, true, true, true, false))) return TypeCheckResult.OK;
    return new TypeCheckResult(TypeCheckState.ERROR, "'" + rName + "' is not compatible with '" + lName + "'", null);
  }

  /** The conversion of printf and NSLog that prints a value of the type, as "%d" or "%@"; null when none does. */
  @Nullable
  public String getFormatString(@Nullable String functionName) {
    // Resolved without a context file, so only names the type itself knows are looked up.
    OCType type = resolve(null);
    if (type.isPointerToObject()) return "%@";
    if (type.isPointerToChar()) return "%s";
    if (type instanceof OCPointerType) return "%p";
    // Only "long double" takes L; float and double both print with %f.
    if (type instanceof OCRealType) return type.getName().contains("long") ? "%Lf" : "%f";
    if (type instanceof OCIntType) {
      String name = ((OCIntType)type).getTypeName();
      String length = name.contains("long long") ? "ll" : name.contains("long") ? "l" : name.contains("short") ? "h" : "";
      // Checked after the length, so every char, unsigned too, gives %c.
      if (name.endsWith("char")) return "%c";
      // "unsigned long" gives "%lu", "long long" "%lld", "short" "%hd", "int" "%d".
      return "%" + length + (name.contains("unsigned") ? "u" : "d");
    }
    return null;
  }

  /** The type a conversion of printf or NSLog takes; null for one not known. */
  @Nullable
  public static OCType getTypeForFormatSpecifier(@NotNull String specifier, @Nullable String functionName, @NotNull PsiElement context) {
    // The first character, the "%", is dropped; a specifier of "%" alone makes charAt below throw.
    String conversion = specifier.substring(1);
    if (conversion.equals("@")) return OCIdType.pointerToID(context.getProject());
    if (conversion.equals("s")) return OCPointerType.to(new OCIntType("char"));
    if (conversion.equals("p")) return OCPointerType.to(OCVoidType.INSTANCE);
    if (conversion.equals("c")) return new OCIntType("char");
    char last = conversion.charAt(conversion.length() - 1);
    String length = conversion.substring(0, conversion.length() - 1);
    // Any other length modifier, "hh", "z" or "q", falls back to int.
    String base = length.equals("ll") ? "long long" : length.equals("l") ? "long" : length.equals("h") ? "short" : "int";
    // d and i keep the signed base; u, o, x and X give the unsigned one: "%lu" is unsigned long,
    // "%ld" long.
    if ("diouxX".indexOf(last) >= 0) return new OCIntType("diu".indexOf(last) >= 0 && last != 'u' ? base : "unsigned " + base);
    // Only "L" gives long double; "%f" and "%lf" both take double, as float is promoted when
    // passed.
    if ("feEgGaA".indexOf(last) >= 0) return new OCRealType(length.equals("L") ? "long double" : "double");
    return null;
  }

  /** Whether a value printed by the one conversion may be given to the other: the same, or integers of one length, or any floating point. */
  public static boolean isCompatibleSpecifiers(@NotNull String required, @NotNull String actual) {
    // Both specifiers need a "%" and a conversion character, or charAt throws.
    if (required.equals(actual)) return true;
    String r = required.substring(1);
    String a = actual.substring(1);
    char rLast = r.charAt(r.length() - 1);
    char aLast = a.charAt(a.length() - 1);
    if ("diouxXc".indexOf(rLast) >= 0 && "diouxXc".indexOf(aLast) >= 0) {
      // Integer conversions match when their length modifiers do ("%d" and "%u", not "%d" and
      // "%ld"); %c matches any of them.
      return r.substring(0, r.length() - 1).equals(a.substring(0, a.length() - 1)) || rLast == 'c' || aLast == 'c';
    }
    return "feEgGaA".indexOf(rLast) >= 0 && "feEgGaA".indexOf(aLast) >= 0;
  }

  /**
   * The functions and methods that take a format string: the index of the format string among
   * their arguments and the index of the first value it formats. Null for any other.
   */
  @Nullable
  public static Pair<Integer, Integer> isFunctionsWithFormatSpecifiers(@Nullable OCSymbol callable) {
    if (callable == null) return null;
    String name = callable.getName();
    if (name == null) return null;
    // Both indexes count from zero among the arguments: snprintf(buf, size, fmt, ...) gives (2,
    // 3).
    if (FORMAT_FUNCTIONS.containsKey(name)) return FORMAT_FUNCTIONS.get(name);
    // For a method the format is the first argument of the selector, as in stringWithFormat:.
    if (callable instanceof OCMethodSymbol && (name.endsWith("WithFormat:") || name.equals("appendFormat:") || name.equals("initWithFormat:"))) {
      return Pair.create(0, 1);
    }
    return null;
  }

  private static final java.util.Map<String, Pair<Integer, Integer>> FORMAT_FUNCTIONS = new java.util.HashMap<String, Pair<Integer, Integer>>();
  static {
    FORMAT_FUNCTIONS.put("NSLog", Pair.create(0, 1));
    FORMAT_FUNCTIONS.put("printf", Pair.create(0, 1));
    FORMAT_FUNCTIONS.put("scanf", Pair.create(0, 1));
    FORMAT_FUNCTIONS.put("fprintf", Pair.create(1, 2));
    FORMAT_FUNCTIONS.put("sprintf", Pair.create(1, 2));
    FORMAT_FUNCTIONS.put("snprintf", Pair.create(2, 3));
  }

  /** The methods whose variable arguments end with nil, as arrayWithObjects:. */
  public static boolean isFunctionRequiringNil(@Nullable OCMethodSymbol method) {
    if (method == null || method.getName() == null) return false;
    String name = method.getName();
    // Matched by the end of the selector, so any class's method of these names counts.
    return name.endsWith("WithObjects:") || name.endsWith("WithObjectsAndKeys:") || name.endsWith("WithKeysAndValues:");
  }

}
