package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element named by its first identifier, as "Foo" in "@interface Foo" or "MAX" in
 * "#define MAX(a, b)": its text offset is the name's, where its file's symbol table holds its
 * symbol.
 */
public abstract class OCNamedElementBase extends OCElementBase implements PsiNameIdentifierOwner {
  protected OCNamedElementBase(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  public PsiElement getNameIdentifier() {
    // The first identifier child; null while no name is written.
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }

  public String getName() {
    PsiElement name = getNameIdentifier();
    return name == null ? null : name.getText();
  }

  @Override
  public int getTextOffset() {
    PsiElement name = getNameIdentifier();
    // With no name, it falls back to the element's own offset.
    return name == null ? super.getTextOffset() : name.getTextRange().getStartOffset();
  }

  /**
   * The name's complex offset, where the symbol of the element is.
   */
  @Override
  public int getComplexOffset() {
    PsiElement name = getNameIdentifier();
    return name == null ? super.getComplexOffset() : OCSymbolOffsetUtil.getComplexOffset(name);
  }

  /**
   * The symbol of the class that the element declares in its file's table.
   */
  @Nullable
  protected <T extends OCSymbol> T findSymbol(@NotNull Class<T> symbolClass) {
    OCFile file = getContainingOCFile();
    // Null when the file is not an Objective-C one or has no symbol table.
    FileSymbolTable table = file == null ? null : file.getSymbolTable();
    return table == null ? null : table.findSymbol(this, symbolClass);
  }

  /** Of a category or class extension (a symbol with a category name), the class's name refers to the class's interface. */
  @NotNull
  protected PsiReference[] getCategoryClassReferences(@Nullable final OCClassSymbol symbol) {
    PsiElement name = getNameIdentifier();
    // A plain class, an unknown symbol or a nameless element keeps the default references.
    if (symbol == null || symbol.getCategoryName() == null || name == null) return super.getReferences();
    return new PsiReference[]{new OCNameReference(this, name) {
      @Nullable
      public OCSymbol resolveToSymbol() {
        // The class name resolves to the interface of the class that the category or extension
        // names, looked up from this element.
        return OCResolveUtil.toClassInterface(symbol, OCNamedElementBase.this);
      }
    }};
  }
}
