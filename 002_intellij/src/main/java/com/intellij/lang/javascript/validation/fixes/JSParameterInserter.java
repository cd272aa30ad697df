package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;

/**
 * Adds a parameter at the end of a function's parameter list, and the value it takes at the end of
 * the arguments of the function's calls.
 */
public class JSParameterInserter {
  private final JSFunction myFunction;
  private String myValue;
  private boolean myOptional;

  private JSParameterInserter(JSFunction function) {
    myFunction = function;
  }

  public static JSParameterInserter build(JSFunction function) {
    return new JSParameterInserter(function);
  }

  /**
   * Adds the parameter; a call then gets the value as its last argument, unless the parameter is
   * optional. Returns the new parameter.
   */
  public JSElement doInsert(String paramText, boolean optional, String value) {
    myValue = value;
    myOptional = optional;
    JSParameterList list = myFunction.getParameterList();
    String text = list.getText();
    String newText = text.substring(0, text.length() - 1) + (list.getParameters().length > 0 ? ", " : "") + paramText + ")";
    JSFunction dummy = (JSFunction)JSChangeUtil.createJSTreeFromText(myFunction.getProject(), "function dummy" + newText + "{}",
                                                                    JSUtils.getDialect(myFunction)).getPsi();
    JSParameter[] parameters = ((JSParameterList)list.replace(dummy.getParameterList())).getParameters();
    return parameters[parameters.length - 1];
  }

  public void fixCall(JSCallExpression call) {
    if (myOptional || myValue == null) return;
    JSArgumentList arguments = call.getArgumentList();
    String text = arguments.getText();
    String newText = text.substring(0, text.length() - 1) + (arguments.getArguments().length > 0 ? ", " : "") + myValue + ")";
    JSExpressionStatement dummy = (JSExpressionStatement)JSChangeUtil.createStatementFromText(call.getProject(), "dummy" + newText + ";",
                                                                                            JSUtils.getDialect(call)).getPsi();
    arguments.replace(((JSCallExpression)dummy.getExpression()).getArgumentList());
  }
}
