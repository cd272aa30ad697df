package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a parameter at the end of a function's parameter list, and the value it takes in its place among
 * the arguments of the function's calls (where the value names a parameter, what the call passes it).
 */
public class JSParameterInserter {
  private final JSFunction myFunction;
  /**
   * Set by doInsert. Until then myValue is null and fixCall changes nothing.
   */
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
    // The closing parenthesis is dropped and the parameter appended: "(a, b)" with "c" gives "(a,
    // b, c)". An empty list gets no comma.
    String newText = text.substring(0, text.length() - 1) + (list.getParameters().length > 0 ? ", " : "") + paramText + ")";
    JSFunction dummy = (JSFunction)JSChangeUtil.createJSTreeFromText(myFunction.getProject(), "function dummy" + newText + "{}",
                                                                    JSUtils.getDialect(myFunction)).getPsi();
    // The list parsed from a throwaway function in the function's dialect replaces the old one.
    JSParameter[] parameters = ((JSParameterList)list.replace(dummy.getParameterList())).getParameters();
    // The replacement always holds at least the parameter just added, and it is the last one.
    return parameters[parameters.length - 1];
  }

  public void fixCall(JSCallExpression call) {
    // An optional parameter needs no argument, and with a null value there is nothing to write.
    if (myOptional || myValue == null) return;
    JSArgumentList arguments = call.getArgumentList();
    String text = arguments.getText();
    // The argument text loses its closing parenthesis. A comma follows only when there are
    // arguments already.
    String newText = text.substring(0, text.length() - 1) + (arguments.getArguments().length > 0 ? ", " : "");
    // a call passing fewer arguments than the function declares: each missing one is undefined, the value in the new parameter's place
    for (int i = arguments.getArguments().length; i < myFunction.getParameterList().getParameters().length - 1; i++) newText += "undefined, ";
    // With parameters now a, b, c, the call f(1) becomes f(1, undefined, value). A call passing
    // more arguments gets the value after all of them.
    newText += valueAt(call) + ")";
    // The new argument list is parsed from a throwaway call statement in the call's dialect, and
    // it replaces the old one.
    JSExpressionStatement dummy = (JSExpressionStatement)JSChangeUtil.createStatementFromText(call.getProject(), "dummy" + newText + ";",
                                                                                            JSUtils.getDialect(call)).getPsi();
    arguments.replace(((JSCallExpression)dummy.getExpression()).getArgumentList());
  }

  /** The value, the function's parameters it names replaced by what the call passes them (undefined where it passes none). */
  private String valueAt(JSCallExpression call) {
    // These are read before fixCall replaces the argument list, so they are the call's original
    // arguments. The parameters already include the new one.
    JSExpression[] passed = call.getArgumentList().getArguments();
    JSParameter[] parameters = myFunction.getParameterList().getParameters();
    JSExpression value = (JSExpression)JSChangeUtil.createExpressionFromText(call.getProject(), myValue, JSUtils.getDialect(call)).getPsi();
    final List<JSReferenceExpression> names = new ArrayList<JSReferenceExpression>();
    value.accept(new JSRecursiveElementVisitor() {
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        // Only unqualified names can be parameters. In a.b only a is collected, because visiting
        // goes on into the qualifier.
        if (node.getQualifier() == null) names.add(node);
        super.visitJSReferenceExpression(node);
      }
    });
    StringBuilder result = new StringBuilder(value.getText());
    // Names are collected in text order and do not overlap. Replacing from the last one back keeps
    // the offsets of earlier names valid in the builder.
    for (int i = names.size() - 1; i >= 0; i--) {
      JSReferenceExpression name = names.get(i);
      for (int p = 0; p < parameters.length; p++) {
        if (!parameters[p].getName().equals(name.getReferencedName())) continue;
        // A parameter the call passes nothing for, the new one included, becomes undefined.
        String argument = p < passed.length ? passed[p].getText() : "undefined";
        // Compound arguments are wrapped in parentheses so precedence holds: value x * 2 with
        // argument a + b gives (a + b) * 2. A value that is only the name needs no parentheses.
        boolean simple = name == value || p >= passed.length || passed[p] instanceof JSReferenceExpression ||
                         passed[p] instanceof JSLiteralExpression || passed[p] instanceof JSCallExpression;
        // This is the name's offset inside the value text, and so its index in result.
        int start = name.getTextRange().getStartOffset() - value.getTextRange().getStartOffset();
        result.replace(start, start + name.getTextLength(), simple ? argument : "(" + argument + ")");
      }
    }
    return result.toString();
  }
}
