/*
 * Quick fix that replaces the first parenthesized group in the text of the symbol's definition
 * with the list built by parametersText; the menu text shows the same list. The closing
 * parenthesis is found by counting nesting depth, so parentheses inside parameter types stay
 * within the replaced span.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a function the parameters its call passes: the parameter list of its declaration is
 * written anew from the types of the arguments, the parameters keeping their names where they have
 * them.
 */
public class OCChangeFunctionSignatureIntentionAction extends OCQuickFix {
  private final OCSymbol mySymbol;
  /**
   * The argument types are taken from this function type, the one the call implies.
   */
  private final OCFunctionType myType;

  public OCChangeFunctionSignatureIntentionAction(@NotNull OCSymbol symbol, @NotNull OCFunctionType type) {
    mySymbol = symbol;
    myType = type;
  }

  @Override
  protected String getTextInternal() {
    return "Change signature of " + mySymbol.getNameWithKindLowercase() + " to '" + parametersText() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Change function signature";
  }

  private String parametersText() {
    List<OCType> types = myType.getArgumentTypes();
    // Only function symbols supply parameter names; every other symbol gets generated names.
    List<String> names = mySymbol instanceof OCFunctionSymbol ? ((OCFunctionSymbol)mySymbol).getParameterNames() : null;
    StringBuilder result = new StringBuilder("(");
    for (int i = 0; i < types.size(); i++) {
      if (i > 0) result.append(", ");
      result.append(types.get(i).getName());
      // Names are matched by position and missing ones become argN counting from 1, e.g. types int
      // and float with one existing name x give "(int x, float arg2)".
      result.append(' ').append(names != null && i < names.size() ? names.get(i) : "arg" + (i + 1));
    }
    return result.append(')').toString();
  }

  @Override
  protected boolean isAvailable() {
    PsiElement definition = mySymbol.locateDefinition();
    // For availability it is enough that the definition text contains some '('.
    return definition != null && definition.getText().indexOf('(') >= 0;
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement definition = mySymbol.locateDefinition();
    if (definition == null) return;
    String text = definition.getText();
    int open = text.indexOf('(');
    int depth = 0;
    int close = -1;
    // The loop does not run when open is -1; otherwise depth counts from the first '(', e.g.
    // "f(int (*g)(void))" closes at the last ')', where depth returns to 0.
    for (int i = open; i >= 0 && i < text.length(); i++) {
      if (text.charAt(i) == '(') depth++;
      else if (text.charAt(i) == ')' && --depth == 0) { close = i; break; }
    }
    // Text with no '(' or with unbalanced parentheses leaves the definition unchanged.
    if (open < 0 || close < 0) return;
    int start = definition.getTextRange().getStartOffset();
    // Offsets in the definition text are shifted by its start to become file offsets, and close +
    // 1 includes the ')'.
    OCChangeTextIntentionAction.replaceText(definition.getContainingFile(), start + open, start + close + 1, parametersText());
  }
}
