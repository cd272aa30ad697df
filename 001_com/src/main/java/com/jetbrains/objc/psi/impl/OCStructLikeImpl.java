package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the struct, union and enum definitions: named by the identifier after the keyword, with
 * the members of their symbol.
 */
public abstract class OCStructLikeImpl extends OCNamedElementBase implements OCStructLike {
  protected OCStructLikeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitStructLike(this);
  }

  /**
   * The tag: the identifier before the body. In C++ "class" is read as an identifier (a keyword by
   * its text, as the parser and the symbol builder take it), so it is not the name.
   */
  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // The search stops at the '{' text, so names inside the body are never taken; without a body
    // every child is searched.
    for (PsiElement child = getFirstChild(); child != null && !"{".equals(child.getText()); child = child.getNextSibling()) {
      if (child.getNode().getElementType() == OCTokenTypes.IDENTIFIER && !OCTokenTypes.CLASS_CPP_KEYWORD.getName().equals(child.getText())) {
        return child;
      }
    }
    return null;
  }

  public PsiElement setName(@NotNull String newName) {
    PsiElement name = getNameIdentifier();
    // An anonymous definition has nothing to rename; the element comes back unchanged.
    if (name != null) OCElementUtil.replaceWithIdentifier(name, newName, this);
    return this;
  }

  public String getTypeName() {
    return getName();
  }

  public abstract OCSymbolKind getKind();

  @Nullable
  public OCStructSymbol getSymbol() {
    return findSymbol(OCStructSymbol.class);
  }

  /**
   * Passes the members of the definition's symbol (fields, or an enum's constants) to the
   * processor until it returns false.
   */
  public void processSymbols(@NotNull Processor<OCSymbol> processor) {
    OCStructSymbol symbol = getSymbol();
    // A null name asks for all members; nothing happens when the definition has no symbol.
    if (symbol != null) symbol.processMembers(null, processor);
  }

  public int getMembersStartOffset() {
    PsiElement brace = findChildByType(OCTokenTypes.LBRACE);
    // Without a body the members start at the end of the definition, so no offset lies inside
    // them.
    return brace != null ? brace.getTextRange().getEndOffset() : getTextRange().getEndOffset();
  }

  public boolean isDeclaration() {
    // Only a definition with a body counts; "struct S;" gives false.
    return findChildByType(OCTokenTypes.LBRACE) != null;
  }
}
