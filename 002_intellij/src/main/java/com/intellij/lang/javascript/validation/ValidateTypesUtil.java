package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.openapi.util.Trinity;

/**
 * Checks of the arguments a call passes against the parameters.
 */
public class ValidateTypesUtil {
  /** The least and most arguments the parameters take, and whether a rest parameter takes any more. */
  public static Trinity<Integer, Integer, Boolean> getMinMaxParameters(JSParameter[] parameters) {
    // A required parameter after optional ones pulls min up to its position: parameters a,
    // optional b, c give min 3, max 3.
    int min = 0;
    int max = 0;
    boolean rest = false;
    for (JSParameter parameter : parameters) {
      if (parameter.isRest()) {
        rest = true;
        // A rest parameter takes any number of arguments, so max has no bound and parameters after
        // it are not counted.
        max = Integer.MAX_VALUE;
        break;
      }
      max++;
      if (!parameter.isOptional()) min = max;
    }
    return Trinity.create(min, max, rest);
  }

  /** Whether the argument is null given for a number. */
  public static boolean checkIfNullIsAssignedToNumeric(JSExpression argument, String parameterType, String argumentType) {
    // Only the literal text null matches, not an expression that yields null.
    return "null".equals(argument.getText()) && ("int".equals(parameterType) || "uint".equals(parameterType) || "Number".equals(parameterType));
  }
}
