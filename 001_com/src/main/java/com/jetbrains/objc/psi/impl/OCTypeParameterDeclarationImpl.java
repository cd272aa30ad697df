package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCTypeParameterDeclaration;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;

/**
 * "typename T" in a template parameter list.
 */
public class OCTypeParameterDeclarationImpl extends OCNamedElementBase implements OCTypeParameterDeclaration {
  public OCTypeParameterDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** The name: the identifier after "typename" or "class", keywords the lexer leaves as identifiers. */
  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    PsiElement result = null;
    // The last qualifying child wins, so of several identifiers the rightmost is the name; null
    // when none qualifies.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == OCTokenTypes.IDENTIFIER &&
          OCTokenTypes.TokenHelper.getToken(child.getText()) == OCTokenTypes.IDENTIFIER) {
        result = child;
      }
    }
    return result;
  }

  /**
   * The parameter's symbol, which the tables keep only with the template: visible in the
   * declaration the template parameter list belongs to. Null for an unnamed parameter.
   */
  @Nullable
  public OCTypeParameterSymbol getLocalSymbol() {
    String name = getName();
    if (name == null) return null;
    // Strict, so the search starts above this element; with no enclosing declaration the symbol
    // gets no range.
    OCDeclaration declaration = PsiTreeUtil.getContextOfType(this, OCDeclaration.class, true);
    // A new symbol is built on every call, placed at this parameter's offset in its file.
    return new OCTypeParameterSymbol(getProject(), getContainingFile().getVirtualFile(), getComplexOffset(), name, null,
                                     Collections.<String>emptyList(), declaration != null ? declaration.getTextRange() : null);
  }
}
