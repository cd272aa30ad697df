package com.jetbrains.objc.refactoring;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OCNameSuggester {
  private OCNameSuggester() {
  }

  /**
   * The instance variable a compiler from clang 4 on declares for a property: "_name".
   */
  @NotNull
  public static String getClang4ImplicitIvarName(@NotNull String propertyName) {
    // No check on the name; "" gives "_".
    return "_" + propertyName;
  }

  /**
   * The property whose implicit instance variable has the name: "_name" gives "name"; null for a
   * name without the leading underscore.
   */
  @Nullable
  public static String getClang4PropertyName(@NotNull String ivarName) {
    // A lone "_" gives null as well, because some name must follow the underscore.
    return ivarName.startsWith("_") && ivarName.length() > 1 ? ivarName.substring(1) : null;
  }

  /**
   * Names for a variable of the type, from its class or type name: "NSString *" gives "string",
   * "int" gives "i"; none of the names taken.
   */
  @NotNull
  public static Collection<String> suggestForType(@NotNull OCType type, @Nullable PsiElement context, @NotNull Collection<String> usedNames) {
    // "const NSString *" gives "NSString".
    String name = type.getTerminalType().getName().replace("const ", "").replace("*", "").trim();
    int space = name.lastIndexOf(' ');
    // Only the last word is kept: "unsigned int" gives "int", "struct point" gives "point".
    if (space >= 0) name = name.substring(space + 1);
    int start = 0;
    while (start + 1 < name.length() && Character.isUpperCase(name.charAt(start)) && Character.isUpperCase(name.charAt(start + 1))) start++;
    name = name.substring(start);
    // No suggestion for a name that cannot start an identifier, or for an empty one.
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return Collections.emptyList();
    // Integer types take their first letter: "int" gives "i", "long" gives "l".
    String suggestion = type.getTerminalType() instanceof OCIntType ? name.substring(0, 1) : StringUtil.decapitalize(name);
    List<String> result = new ArrayList<String>();
    // Stops at the first free name: "string", then "string1", "string2"; the result always holds
    // exactly one name.
    for (int i = 0; result.isEmpty(); i++) {
      String candidate = i == 0 ? suggestion : suggestion + i;
      if (!usedNames.contains(candidate)) result.add(candidate);
    }
    return result;
  }

  /**
   * The instance variable of a property: "_name" where its class declares an instance variable of
   * that name itself, else the property's name.
   */
  @NotNull
  public static String getNonCollidingName(@NotNull com.jetbrains.objc.symbols.OCPropertySymbol property) {
    final String implicitName = getClang4ImplicitIvarName(property.getName());
    // Accepts only instance variables the class declares itself, not those generated from a
    // property.
    final com.intellij.util.CommonProcessors.FindFirstProcessor<com.jetbrains.objc.symbols.OCInstanceVariableSymbol> finder =
      new com.intellij.util.CommonProcessors.FindFirstProcessor<com.jetbrains.objc.symbols.OCInstanceVariableSymbol>() {
        protected boolean accept(com.jetbrains.objc.symbols.OCInstanceVariableSymbol symbol) {
          return symbol.getGeneratedFromProperty() == null;
        }
      };
    final com.jetbrains.objc.symbols.OCClassSymbol parent = property.getParent();
    // Expects the property to have a parent class; a class may lack an interface or an
    // implementation.
    if (parent.getInterface() != null) {
      parent.getInterface().processMembersInAllCategories(implicitName, com.jetbrains.objc.symbols.OCInstanceVariableSymbol.class, finder);
    }
    // The implementation is searched only when no category of the interface declares the name.
    if (!finder.isFound() && parent.getImplementation() != null) {
      parent.getImplementation().processMembers(implicitName, com.jetbrains.objc.symbols.OCInstanceVariableSymbol.class, finder);
    }
    return finder.isFound() ? implicitName : property.getName();
  }
}
