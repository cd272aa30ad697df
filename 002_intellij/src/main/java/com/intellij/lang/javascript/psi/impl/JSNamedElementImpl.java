package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * A declaration whose name is its first identifier (or, for a property, string or number).
 */
public class JSNamedElementImpl extends JSElementImpl implements JSNamedElement {
  /**
   * Besides identifiers, property keys may be strings or numbers, as in {"a": 1, 2: x}.
   */
  private static final TokenSet NAMES = TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.STRING_LITERAL, JSTokenTypes.NUMERIC_LITERAL);

  public JSNamedElementImpl(IElementType type) {
    super(type);
  }

  public PsiElement getNameIdentifier() {
    // The first name-like token among the children is taken as the name.
    ASTNode[] names = getChildren(NAMES);
    return names.length == 0 ? null : names[0].getPsi();
  }

  public ASTNode findNameIdentifier() {
    PsiElement name = getNameIdentifier();
    return name == null ? null : name.getNode();
  }

  public String getName() {
    PsiElement name = getNameIdentifier();
    if (name == null) return null;
    String text = name.getText();
    // Quotes are stripped from a string name, so "a" gives a. Text shorter than two characters is
    // kept as it is.
    return name.getNode().getElementType() == JSTokenTypes.STRING_LITERAL && text.length() >= 2 ? text.substring(1, text.length() - 1) : text;
  }

  /** Rename writes the new name over the declaration's. */
  public PsiElement setName(String name) {
    PsiElement identifier = getNameIdentifier();
    // Without a name identifier nothing is renamed, but this is still returned.
    if (identifier != null) identifier.replace(JSChangeUtil.createNameIdentifier(getProject(), name));
    return this;
  }

  public int getTextOffset() {
    PsiElement name = getNameIdentifier();
    // Navigation lands on the name when there is one, else on the start of the element.
    return name != null ? name.getTextRange().getStartOffset() : getTextRange().getStartOffset();
  }

  /** Plain JavaScript has no packages: the qualified name is the name. */
  public String getQualifiedName() {
    return getName();
  }
}
