/*
 * Renders an OCType as source text by double dispatch: each visit method writes its own node and
 * calls accept(this) on the inner, return and argument types, so a compound type's text is built
 * from the inside out. Two final flags, set in the constructor, control how names are written, and
 * the visitor keeps no other state, so one instance can render any number of types. Most named
 * types get const as a "const " prefix. A pointer takes it as "const" after its star, and a
 * function takes it as " const" after its parameter list.
 */
package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCAutoType;
import com.jetbrains.objc.psi.types.OCBlockPointerType;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCEllipsisType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCTypeParameterType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCQualifiedNameWithArguments;
import com.jetbrains.objc.symbols.OCStructSymbol;

/**
 * Writes a type as code writes it: "const char *", "NSString *", "struct point", "int (int, char)".
 */
public class OCTypeNameVisitor implements OCTypeVisitor<String> {
  /**
   * When true, reference types are written as OCQualifiedName.toString() and named structs with a
   * parent as their resolved qualified name; when false, reference types use only the name from
   * getName().
   */
  private final boolean myFullName;
  /**
   * Appends template arguments in angle brackets after a reference type's name, but only when
   * myFullName is false; with full names this flag has no effect.
   */
  private final boolean myWithArguments;

  public OCTypeNameVisitor(boolean fullName, boolean withArguments) {
    myFullName = fullName;
    myWithArguments = withArguments;
  }

  /**
   * Prefix form of const, used by named and basic types; pointers and functions place const after
   * their text instead.
   */
  private static String withConst(OCType type, String name) {
    return type.isConst() ? "const " + name : name;
  }

  public String visitIntType(OCIntType type) {
    return withConst(type, type.getTypeName());
  }

  public String visitRealType(OCRealType type) {
    return withConst(type, type.getTypeName());
  }

  public String visitVoidType(OCVoidType type) {
    return withConst(type, "void");
  }

  /**
   * Unknown, magic and ellipsis types ignore isConst and render as fixed placeholders.
   */
  public String visitUnknownType(OCUnknownType type) {
    return "?";
  }

  public String visitMagicType(OCMagicType type) {
    return "...";
  }

  public String visitAutoType(OCAutoType type) {
    return withConst(type, "auto");
  }

  public String visitReferenceType(OCReferenceType type) {
    OCQualifiedName name = type.getReference().getQualifiedName();
    // A null simple name becomes the empty string, so the result can still carry arguments,
    // protocols or const.
    String text = myFullName ? name.toString() : name.getName() != null ? name.getName() : "";
    if (!myFullName && myWithArguments && name instanceof OCQualifiedNameWithArguments) {
      StringBuilder builder = new StringBuilder(text).append('<');
      boolean first = true;
      // Each argument is written with getCanonicalName(false, null) and joined by ", ", so two
      // arguments give text such as "map<int, char>".
      for (Object argument : ((OCQualifiedNameWithArguments)name).getArguments()) {
        if (!first) builder.append(", ");
        builder.append(((com.jetbrains.objc.psi.types.OCTypeArgument)argument).getCanonicalName(false, null));
        first = false;
      }
      text = builder.append('>').toString();
    }
    // Protocol names are added in both name modes, after any template arguments and before const
    // is prefixed, e.g. "NSObject<NSCopying, NSCoding>".
    if (!type.getProtocolNames().isEmpty()) {
      StringBuilder builder = new StringBuilder(text).append('<');
      for (int i = 0; i < type.getProtocolNames().size(); i++) {
        if (i > 0) builder.append(", ");
        builder.append(type.getProtocolNames().get(i));
      }
      text = builder.append('>').toString();
    }
    return withConst(type, text);
  }

  public String visitPointerType(OCPointerType type) {
    // A non-const pointer to id collapses to "id"; a const one falls through and renders as "id
    // *const".
    if (type.getRefType() instanceof OCIdType && !type.isConst()) return "id";
    String ref = type.getRefType().accept(this);
    // No space between consecutive stars: a pointer to char gives "char *", and a pointer to that
    // gives "char **".
    String result = ref.endsWith("*") ? ref + "*" : ref + " *";
    return type.isConst() ? result + "const" : result;
  }

  public String visitArrayType(OCArrayType type) {
    // A negative length gives empty brackets: length 3 gives "int[3]", and length -1 gives
    // "int[]".
    return type.getRefType().accept(this) + "[" + (type.getLength() >= 0 ? String.valueOf(type.getLength()) : "") + "]";
  }

  public String visitFunctionType(OCFunctionType type) {
    StringBuilder builder = new StringBuilder(type.getReturnType().accept(this)).append(" (");
    for (int i = 0; i < type.getArgumentTypes().size(); i++) {
      if (i > 0) builder.append(", ");
      builder.append(type.getArgumentTypes().get(i).accept(this));
    }
    builder.append(')');
    // Const is written after the parameter list, as in "int (int, char) const".
    return type.isConst() ? builder.append(" const").toString() : builder.toString();
  }

  public String visitStructType(OCStructType type) {
    // with the full name, a C++ struct or class of a namespace or class by its qualified name
    OCStructSymbol struct = type.getStructs().get(0);
    // Only the first struct symbol is consulted, so the list must be non-empty; a struct with no
    // parent, or an unnamed one, keeps getTypeName() even in full-name mode.
    if (myFullName && struct.getParent() != null && !struct.isUnnamed()) return withConst(type, String.valueOf(struct.getResolvedQualifiedName()));
    return withConst(type, type.getTypeName());
  }

  public String visitObjectType(OCObjectType type) {
    return withConst(type, type.getClassName());
  }

  public String visitIdType(OCIdType type) {
    return withConst(type, "id");
  }

  /**
   * "int (^)(int)" for a block taking and returning int.
   */
  public String visitBlockPointerType(OCBlockPointerType type) {
    // A block over a non-function type just appends " ^" to the inner type's text.
    if (!(type.getRefType() instanceof OCFunctionType)) return type.getRefType().accept(this) + " ^";
    OCFunctionType function = (OCFunctionType)type.getRefType();
    String arguments = visitFunctionType(function);
    // Puts the caret between the return type and the parameters. For a block taking and returning
    // int, visitFunctionType gives "int (int)", and the text from just after the space of its
    // first " (" is "(int)", so the result is "int (^)(int)". A const function's trailing " const"
    // is kept.
    return function.getReturnType().accept(this) + " (^)" + arguments.substring(arguments.indexOf(" (") + 1);
  }

  public String visitCppReferenceType(OCCppReferenceType type) {
    String ref = type.getRefType().accept(this);
    // Uses the same spacing rule as pointers, giving "int &" but "char *&"; const is not applied
    // here.
    return ref.endsWith("*") ? ref + "&" : ref + " &";
  }

  public String visitEllipsisReferenceType(OCEllipsisType type) {
    return "...";
  }

  public String visitTypeParameterType(OCTypeParameterType type) {
    return withConst(type, type.getSymbol().getName());
  }

}
