package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCMacroParameterList;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "#define NAME(parameters) body".
 */
public class OCDefineDirectiveImpl extends OCElementBase implements OCDefineDirective {
  public OCDefineDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitDefineDirective(this);
  }

  public String getName() {
    PsiElement name = getNameIdentifier();
    return name == null ? null : name.getText();
  }

  @Nullable
  public PsiElement getNameIdentifier() {
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }

  @Override
  public int getTextOffset() {
    PsiElement name = getNameIdentifier();
    return name == null ? super.getTextOffset() : name.getTextRange().getStartOffset();
  }

  @Nullable
  public OCMacroParameterList getMacroParameters() {
    return findChildByClass(OCMacroParameterList.class);
  }

  @Nullable
  public OCMacroSymbol getSymbol() {
    FileSymbolTable table = getContainingOCFile().getSymbolTable();
    return table == null ? null : table.findSymbol(this, OCMacroSymbol.class);
  }
}
