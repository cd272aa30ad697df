/*
 * Quick fix that inserts a modifier keyword and a space at the start of the type element of a
 * symbol's declaration. That element is found through OCChangeTypeIntentionAction.findTypeElement,
 * and the menu text names the subject, the symbol or "declaration".
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a modifier such as const, static or __block to the declaration of a symbol: the keyword
 * goes before the declaration's type.
 */
public class OCAddTypeModifierIntentionAction extends OCQuickFix {
  /**
   * When null the fix is unavailable.
   */
  @Nullable protected final OCSymbol mySymbol;
  /**
   * Its string form is both the text that gets inserted and the keyword quoted in the menu texts.
   */
  protected final IElementType myModifier;
  /**
   * When set, it takes the place of the symbol's name in the menu text.
   */
  @Nullable private final String mySubject;

  public OCAddTypeModifierIntentionAction(@Nullable OCSymbol symbol, @NotNull IElementType modifier) {
    this(symbol, modifier, (String)null);
  }

  public OCAddTypeModifierIntentionAction(@Nullable OCSymbol symbol, @NotNull IElementType modifier, @Nullable String subject) {
    mySymbol = symbol;
    myModifier = modifier;
    mySubject = subject;
  }

  /** The flag tells whether the symbol's other declarations are changed too: here only the one given is. */
  public OCAddTypeModifierIntentionAction(@Nullable OCSymbol symbol, @NotNull IElementType modifier, boolean allDeclarations) {
    this(symbol, modifier, (String)null);
  }

  @Override
  protected String getTextInternal() {
    // The subject wins over the symbol, e.g. with no subject and no symbol the text reads "Make
    // declaration 'const'" for a modifier that prints as const.
    String what = mySubject != null ? mySubject : mySymbol == null ? "declaration" : mySymbol.getNameWithKindLowercase();
    return "Make " + what + " '" + myModifier + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Add '" + myModifier + "' modifier";
  }

  @Override
  protected boolean isAvailable() {
    return mySymbol != null && OCChangeTypeIntentionAction.findTypeElement(mySymbol) != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    OCTypeElement typeElement = mySymbol == null ? null : OCChangeTypeIntentionAction.findTypeElement(mySymbol);
    // The type element is looked up again because the declaration may have changed since the
    // availability check.
    if (typeElement == null) return;
    // The text goes into the file that holds the type element, which can differ from the file the
    // fix was invoked in.
    int offset = typeElement.getTextRange().getStartOffset();
    OCChangeTextIntentionAction.replaceText(typeElement.getContainingFile(), offset, offset, myModifier + " ");
  }
}
