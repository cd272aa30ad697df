/*
 * Offers a quick fix that adds a forward declaration of a function, built from the text of its
 * existing definition. getDefinition makes the declaration to insert, and getText labels the fix
 * with the function's name and kind.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

public class OCCreateFunctionPredefinitionIntentionAction extends OCCreateDefinitionIntentionAction {
  private OCFunctionSymbol myFunctionSymbol;

  public OCCreateFunctionPredefinitionIntentionAction(final PsiElement usage, final OCFunctionSymbol functionSymbol) {
    super(OCSymbolKind.FUNCTION_DECLARATION, usage, null);
    myFunctionSymbol = functionSymbol;
  }

  protected OCDeclaration getDefinition(final Project project, final Editor editor, final PsiFile file) {
    // Returns null when the definition cannot be located, leaving nothing to predefine.
    final PsiElement function = myFunctionSymbol.locateDefinition();
    if (function == null) {
      return null;
    }

    // The parent of the located definition supplies the full text. Everything before the first '{'
    // is kept and trimmed, so "int f(int a) { return a; }" gives "int f(int a)", which is parsed
    // as a declaration in the current file. Text without a brace yields null.
    final String text = function.getParent().getText();
    final int pos = text.indexOf('{');
    if (pos == -1) {
      return null;
    }

    return OCElementFactory.declarationFromText(text.substring(0, pos).trim(), file);
  }

  @NotNull
  public String getText() {
    return "Predefine " + myFunctionSymbol.getNameWithKindLowercase();
  }
}
