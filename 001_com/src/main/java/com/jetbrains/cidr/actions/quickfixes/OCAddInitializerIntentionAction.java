/*
 * Quick fix that inserts " = " and the default value of the symbol's resolved type directly after
 * a declarator that has no initializer.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initializes a variable where it is declared with the default value of its type (0, nil, NULL,
 * {}).
 */
public class OCAddInitializerIntentionAction extends OCPsiElementQuickFix<OCDeclarator> {
  /**
   * When null the fix is unavailable and the text omits the symbol's name.
   */
  @Nullable private final OCSymbol mySymbol;

  public OCAddInitializerIntentionAction(@NotNull OCDeclarator declarator, @Nullable OCSymbol symbol) {
    super(declarator);
    mySymbol = symbol;
  }

  @Override
  protected String getTextInternal() {
    return "Add initializer" + (mySymbol != null ? " to " + mySymbol.getNameWithKindLowercase() : "");
  }

  @NotNull
  public String getFamilyName() {
    return "Add initializer";
  }

  @Override
  protected boolean isAvailable(@NotNull OCDeclarator declarator) {
    return declarator.getInitializer() == null && mySymbol != null;
  }

  @Override
  protected void invoke(PsiFile file, @NotNull OCDeclarator declarator) {
    // The type is resolved again at invoke time; if it no longer resolves, nothing changes.
    OCType type = mySymbol == null ? null : mySymbol.getResolvedType();
    if (type == null) return;
    // The insertion point is the declarator's end, e.g. 'int count' becomes 'int count = 0' when
    // the type's default value is 0.
    int offset = declarator.getTextRange().getEndOffset();
    OCChangeTextIntentionAction.replaceText(declarator.getContainingFile(), offset, offset, " = " + type.getDefaultValue());
  }
}
