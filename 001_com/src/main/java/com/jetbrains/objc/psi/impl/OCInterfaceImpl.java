package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class or category interface.
 */
public class OCInterfaceImpl extends OCElementBase implements OCInterface {
  public OCInterfaceImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitInterface(this);
  }

  /** The name after the keyword. */
  public String getName() {
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    return name == null ? null : name.getText();
  }

  @Override
  public int getTextOffset() {
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    return name == null ? super.getTextOffset() : name.getTextRange().getStartOffset();
  }

  @Nullable
  public OCInterfaceSymbol getSymbol() {
    FileSymbolTable table = getContainingOCFile().getSymbolTable();
    return table == null ? null : table.findSymbol(this, OCInterfaceSymbol.class);
  }
}
