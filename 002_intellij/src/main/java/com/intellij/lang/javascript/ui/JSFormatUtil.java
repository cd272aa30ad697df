package com.intellij.lang.javascript.ui;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;

/**
 * How a function is shown in the texts of fixes and lists.
 */
public class JSFormatUtil {
  public static final int SHOW_NAME = 0x0001;
  public static final int SHOW_TYPE = 0x0002;
  /**
   * The flags are separate bits and are combined with |. SHOW_TYPE also serves in
   * parameterOptions.
   */
  public static final int SHOW_PARAMETERS = 0x0100;

  /**
   * The function as the options ask for: its name, its parameters (shown as the parameter options
   * ask), its return type; at most maxParameters parameters when that is positive.
   */
  public static String formatMethod(JSFunction function, int options, int parameterOptions, int maxParameters, Object substitutor) {
    StringBuilder text = new StringBuilder();
    if ((options & SHOW_NAME) != 0) text.append(function.getName());
    if ((options & SHOW_PARAMETERS) != 0) {
      text.append("(");
      JSParameter[] parameters = function.getParameterList().getParameters();
      // A maxParameters of zero or less shows all parameters. For example, 2 of 3 parameters gives
      // "f(a, b, ...)".
      int shown = maxParameters > 0 ? Math.min(maxParameters, parameters.length) : parameters.length;
      for (int i = 0; i < shown; i++) {
        // The type is shown only when asked for and the parameter has one, as "a:int".
        text.append(i > 0 ? ", " : "").append((parameterOptions & SHOW_TYPE) != 0 && parameters[i].getTypeString() != null
                                                ? parameters[i].getName() + ":" + parameters[i].getTypeString() : parameters[i].getName());
      }
      text.append(shown < parameters.length ? ", ...)" : ")");
    }
    // The return type follows the parameters as ":String"; it is left out when the function has
    // none.
    if ((options & SHOW_TYPE) != 0 && function.getReturnTypeString() != null) text.append(":").append(function.getReturnTypeString());
    return text.toString();
  }
}
