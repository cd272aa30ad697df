/*
 * Models a pointer to a block, whose referenced type is normally a function type, with factory
 * methods and visitor dispatch. getDefaultValue builds the source text of a block literal from the
 * function's return type, argument types and names. The literal has a body that returns the return
 * type's default value. Any other referenced type falls back to the pointer default.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.refactoring.OCNameSuggester;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCBlockPointerType extends OCPointerType {
  private static final long serialVersionUID = -6442766063383899960L;

  public OCBlockPointerType() {
  }

  protected OCBlockPointerType(OCType refType) {
    super(refType);
  }

  public OCBlockPointerType(OCType refType, ARCAttribute attribute) {
    super(refType, attribute);
  }

  public static OCBlockPointerType to(@NotNull final OCType refType) {
    return new OCBlockPointerType(refType);
  }

  public static OCBlockPointerType to(@NotNull final OCType refType, ARCAttribute attribute) {
    return new OCBlockPointerType(refType, attribute);
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitBlockPointerType(this);
  }

  @Override
  public String getDefaultValue() {
    OCType ref = getRefType();
    if (ref instanceof OCFunctionType) {
      OCFunctionType fun = (OCFunctionType)ref;
      final StringBuilder builder = new StringBuilder();
      builder.append("^");
      final OCType returnType = fun.getReturnType();
      final String returnTypeName = returnType.getName();
      // A return type named void is left out of the literal header.
      if (!"void".equals(returnTypeName)) {
        builder.append(returnTypeName);
      }

      final List<? extends OCType> argumentTypes = fun.getArgumentTypes();
      // With no arguments the parameter list is omitted, so a void block with no arguments becomes
      // "^{\n}".
      if (!argumentTypes.isEmpty()) {
        builder.append("(");

        final List<String> names = fun.getArgumentNames();
        for (int i = 0; i < argumentTypes.size(); i++) {
          final OCType argType = argumentTypes.get(i);
          // A missing or too short name list leaves the name empty, so only the type is written.
          String name = names != null && i < names.size() ? names.get(i) : "";
          // Arguments named "<unnamed>" take the first name OCNameSuggester offers for their type,
          // or no name if it offers none.
          if ("<unnamed>".equals(name)) {
            Collection<String> posibilities = OCNameSuggester.suggestForType(argType, null, Collections.<String>emptyList());
            name = posibilities.isEmpty() ? "" : ContainerUtil.getFirstItem(posibilities);
          }
          if (i > 0) {
            builder.append(", ");
          }
          builder.append(argType.getName());
          if (!StringUtil.isEmpty(name)) {
            builder.append(' ').append(name);
          }
        }

        // Example: return type int with arguments int a and float b gives "^int(int a, float b)
        // {\nreturn " followed by the default value of int, then ";\n}".
        builder.append(") ");
      }

      builder.append("{\n");
      // The return statement is skipped only when the return type equals OCVoidType.INSTANCE.
      if (!OCVoidType.INSTANCE.equals(returnType)) {
        builder.append("return ");
        builder.append(returnType.getDefaultValue());
        builder.append(";\n");
      }
      builder.append("}");
      return builder.toString();
    }
    return super.getDefaultValue();
  }
}
