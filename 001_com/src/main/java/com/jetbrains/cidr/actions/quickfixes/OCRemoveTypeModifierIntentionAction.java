/*
 * Looks up the modifier token anew on each call from the symbol's current definition. The
 * enclosing declaration, or else the definition itself, is walked leaf by leaf until a leaf of the
 * modifier's element type turns up. isAvailable only reports whether such a leaf exists. invoke
 * removes that leaf's text range, widened over a following whitespace-only sibling, by a plain
 * text replacement.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes a modifier such as const or static from the declaration of a symbol: the keyword's token
 * and the space after it.
 */
public class OCRemoveTypeModifierIntentionAction extends OCQuickFix {
  @Nullable private final OCSymbol mySymbol;
  private final IElementType myModifier;
  @Nullable private final String mySubject;

  public OCRemoveTypeModifierIntentionAction(@Nullable OCSymbol symbol, @NotNull IElementType modifier) {
    this(symbol, modifier, null);
  }

  public OCRemoveTypeModifierIntentionAction(@Nullable OCSymbol symbol, @NotNull IElementType modifier, @Nullable String subject) {
    mySymbol = symbol;
    myModifier = modifier;
    mySubject = subject;
  }

  @Override
  protected String getTextInternal() {
    // A subject from the caller wins, then the symbol's name with kind, then the word declaration;
    // the modifier type's string form completes the text.
    String what = mySubject != null ? mySubject : mySymbol == null ? "declaration" : mySymbol.getNameWithKindLowercase();
    return "Make " + what + " non-" + myModifier;
  }

  @NotNull
  public String getFamilyName() {
    return "Remove '" + myModifier + "' modifier";
  }

  @Override
  protected boolean isAvailable() {
    return findModifier() != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement modifier = findModifier();
    if (modifier == null) return;
    PsiElement next = modifier.getNextSibling();
    // Only a following sibling made of whitespace goes along, e.g. "const int x" becomes "int x";
    // otherwise only the token is removed.
    int end = next != null && next.getText().trim().isEmpty() ? next.getTextRange().getEndOffset() : modifier.getTextRange().getEndOffset();
    OCChangeTextIntentionAction.replaceText(modifier.getContainingFile(), modifier.getTextRange().getStartOffset(), end, "");
  }

  /** The modifier's token in the declaration the symbol is declared by. */
  @Nullable
  private PsiElement findModifier() {
    PsiElement definition = mySymbol == null ? null : mySymbol.locateDefinition();
    // Passing false lets the definition itself count when it is a declaration.
    PsiElement declaration = definition == null ? null : PsiTreeUtil.getParentOfType(definition, OCDeclaration.class, false);
    // With no enclosing declaration, the definition's own leaves are searched.
    if (declaration == null) declaration = definition;
    if (declaration == null) return null;
    // nextLeaf can leave the declaration's subtree, so the range check ends the walk at the first
    // leaf outside it.
    for (PsiElement leaf = PsiTreeUtil.firstChild(declaration); leaf != null && declaration.getTextRange().contains(leaf.getTextRange());
         leaf = PsiTreeUtil.nextLeaf(leaf)) {
      if (leaf.getNode().getElementType() == myModifier) return leaf;
    }
    return null;
  }
}
