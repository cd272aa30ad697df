package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.util.Processor;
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
    if (symbol != null) symbol.processMembers(null, processor);
  }

  public boolean isDeclaration() {
    return findChildByType(OCTokenTypes.LBRACE) != null;
  }
}
