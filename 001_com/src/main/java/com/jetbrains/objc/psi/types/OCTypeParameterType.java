package com.jetbrains.objc.psi.types;

import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;
import org.jetbrains.annotations.NotNull;

/**
 * A type written with a template parameter, as T in "template <typename T> T max(T a, T b)"; what it
 * stands for comes from a substitution.
 */
public class OCTypeParameterType extends OCType {
  private static final long serialVersionUID = -2690483927514120357L;

  public OCTypeParameterSymbol mySymbol;

  /**
   * Leaves mySymbol null; getName, equals and hashCode need it to be set first.
   */
  public OCTypeParameterType() {
  }

  public OCTypeParameterType(@NotNull OCTypeParameterSymbol symbol) {
    mySymbol = symbol;
  }

  @NotNull
  public OCTypeParameterSymbol getSymbol() {
    return mySymbol;
  }

  @NotNull
  @Override
  public String getName() {
    // A const parameter type is named with a "const " prefix, as in "const T".
    return (isConst() ? "const " : "") + mySymbol.getName();
  }

  /**
   * A parameter's type depends on what the parameter stands for.
   */
  @Override
  public boolean isMagic() {
    return true;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitTypeParameterType(this);
  }

  @Override
  public boolean equals(Object o) {
    // Equal when the symbol and the const flag are the same.
    return o instanceof OCTypeParameterType && mySymbol.equals(((OCTypeParameterType)o).mySymbol) && myConst == ((OCType)o).myConst;
  }

  @Override
  public int hashCode() {
    // Uses only the symbol, so const and non-const forms hash alike, which stays consistent with
    // equals.
    return mySymbol.hashCode();
  }
}
