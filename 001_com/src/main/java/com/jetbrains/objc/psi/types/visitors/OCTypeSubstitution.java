package com.jetbrains.objc.psi.types.visitors;

import com.intellij.util.containers.HashMap;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCTemplateSymbol;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * What the template parameters of a C++ template stand for at one use of it, as T = int in
 * "vector<int>": it rewrites types written with the parameters.
 */
public abstract class OCTypeSubstitution implements Serializable {
  /**
   * Fixed, so substitutions serialized earlier stay readable; changing it makes stored ones fail
   * to load.
   */
  private static final long serialVersionUID = 5120873449216618093L;

  /**
   * The substitution that binds no parameter and leaves every type as it is.
   */
  public static final OCTypeSubstitution ID = new OCSimpleTypeSubstitution(new HashMap<OCTypeParameterSymbol, OCTypeArgument>());

  /**
   * Returns the type rebuilt with each bound parameter replaced.
   */
  public abstract OCType substitute(@NotNull OCType type);

  /**
   * What the parameter stands for: a type or a constant; null where it is not bound.
   */
  @Nullable
  public abstract OCTypeArgument getSubstitutionFor(@NotNull OCTypeParameterSymbol parameter);

  /**
   * Matches by name alone, so a parameter of another template with the same name counts as bound.
   */
  public abstract boolean hasSubstitutionForName(@NotNull String name);

  /**
   * True where what this substitution binds is written with parameters that the other binds, so
   * that it has to be applied before the other.
   */
  protected abstract boolean isDepends(OCTypeSubstitution substitution);

  /**
   * True for a template symbol one of whose parameters this substitution binds.
   */
  public boolean isDependentSymbol(@Nullable OCSymbol symbol) {
    // Anything that is not a template symbol, null included, has no parameters to bind.
    if (!(symbol instanceof OCTemplateSymbol)) return false;
    for (OCTypeParameterSymbol parameter : ((OCTemplateSymbol)symbol).getTemplateParameters()) {
      if (hasSubstitutionForName(parameter.getName())) return true;
    }
    return false;
  }

  /**
   * The template symbol as this substitution instantiates it: a function's type with the parameters
   * replaced by what they stand for; a class keeps its symbol, its members' types are substituted
   * where they are read. A symbol not written with the parameters is returned as it is.
   */
  @NotNull
  public OCSymbol substitute(@NotNull OCSymbol symbol) {
    // Only function symbols can come back changed; all other symbols are returned as they are.
    if (symbol instanceof OCFunctionSymbol) {
      OCFunctionSymbol function = (OCFunctionSymbol)symbol;
      OCType type = substitute(function.getType());
      // A new symbol is built only when the type really changed and is still a function type;
      // otherwise the same instance comes back.
      if (type instanceof OCFunctionType && !type.equals(function.getType())) {
        // Copies every field of the function except its type.
        return new OCFunctionSymbol(function.getProject(), function.getContainingFile(), function.getOffset(), function.getParent(),
                                    function.getQualifiedName(), function.getTemplateParameters(), function.myFlags, function.myAttributes,
                                    (OCFunctionType)type, function.getParameterSymbols(), function.getKind(), function.getVisibility());
      }
    }
    return symbol;
  }
}
