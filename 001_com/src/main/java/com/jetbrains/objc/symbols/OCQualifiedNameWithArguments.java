/*
 * Extends a qualified name with the template argument list of its last part. Equality, hashing and
 * printing each take the arguments into account on top of the inherited name and qualifiers.
 */
package com.jetbrains.objc.symbols;

import com.jetbrains.objc.psi.types.OCTypeArgument;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A qualified name whose last part carries template arguments, e.g. "std::vector<int>".
 */
public class OCQualifiedNameWithArguments extends OCQualifiedName {
  private static final long serialVersionUID = -2372918376029346412L;

  @NotNull public List<OCTypeArgument> myArguments;

  public OCQualifiedNameWithArguments() {
  }

  public OCQualifiedNameWithArguments(@Nullable OCQualifiedName qualifier, @Nullable String name, @NotNull List<OCTypeArgument> arguments) {
    super(qualifier, name);
    myArguments = arguments;
  }

  @NotNull
  public List<OCTypeArgument> getArguments() {
    return myArguments;
  }

  @Override
  public boolean equals(Object o) {
    // The cast is reached only after super.equals has passed, which requires both objects to have
    // the same class, so o is always an OCQualifiedNameWithArguments here.
    return super.equals(o) && myArguments.equals(((OCQualifiedNameWithArguments)o).myArguments);
  }

  @Override
  public int hashCode() {
    // Mixing the arguments' hash into the inherited one keeps names that differ only in their
    // arguments, such as vector<int> and vector<char>, from always sharing a hash.
    return 31 * super.hashCode() + myArguments.hashCode();
  }

  @Override
  public String toString() {
    // The arguments print in their short canonical form, separated by commas. For example,
    // A::vector with int and char gives "A::vector<int, char>", and an empty list still prints
    // "<>".
    StringBuilder builder = new StringBuilder(super.toString()).append('<');
    for (int i = 0; i < myArguments.size(); i++) {
      if (i > 0) builder.append(", ");
      builder.append(myArguments.get(i).getCanonicalName(false, null));
    }
    return builder.append('>').toString();
  }
}
