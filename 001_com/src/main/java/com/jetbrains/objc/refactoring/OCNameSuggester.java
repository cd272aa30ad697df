package com.jetbrains.objc.refactoring;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCNameSuggester {
  private OCNameSuggester() {
  }

  /**
   * The instance variable a compiler from clang 4 on declares for a property: "_name".
   */
  @NotNull
  public static String getClang4ImplicitIvarName(@NotNull String propertyName) {
    return "_" + propertyName;
  }

  /**
   * The property whose implicit instance variable has the name: "_name" gives "name"; null for a
   * name without the leading underscore.
   */
  @Nullable
  public static String getClang4PropertyName(@NotNull String ivarName) {
    return ivarName.startsWith("_") && ivarName.length() > 1 ? ivarName.substring(1) : null;
  }

  /**
   * Names for a variable of the type, e.g. "string" for NSString *, "i" for int, without the
   * names already used.
   */
  @NotNull
  public static java.util.Collection<String> suggestForType(@NotNull OCType type, @Nullable PsiElement context, @NotNull java.util.Collection<String> usedNames) {
    java.util.LinkedHashSet<String> result = new java.util.LinkedHashSet<String>();
    OCType terminal = type.getTerminalType();
    String name = terminal instanceof OCObjectType ? ((OCObjectType)terminal).getClassName()
                : terminal instanceof OCStructType ? ((OCStructType)terminal).getTypeName() : null;
    if (name != null && !name.isEmpty() && !"id".equals(name)) {
      String stripped = name.replaceFirst("^[A-Z]{2,}(?=[A-Z][a-z])", "");
      result.add(Character.toLowerCase(stripped.charAt(0)) + stripped.substring(1));
    }
    else if (type.isIntegerCompatible()) {
      result.add("i");
    }
    else if (type.isNumberCompatible()) {
      result.add("x");
    }
    result.add(type.isPointerToObject() ? "object" : "value");
    result.removeAll(usedNames);
    return result;
  }
}
