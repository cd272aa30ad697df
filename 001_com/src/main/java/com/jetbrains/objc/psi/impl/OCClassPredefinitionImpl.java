package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.objc.psi.OCClassPredefinition;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One name of a "@class A, B;" or "@protocol P;" forward declaration: its symbol is the interface
 * or protocol symbol without members that the file's table holds at the name.
 */
public class OCClassPredefinitionImpl extends OCClassDeclarationBaseImpl<OCClassSymbol> implements OCClassPredefinition {
  public OCClassPredefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected Class<? extends OCClassSymbol> getSymbolClass() {
    return OCClassSymbol.class;
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    // There is no visitor method of its own, so visitors see it as a plain element.
    visitor.visitOCElement(this);
  }

  /** The name refers to the class's (or protocol's) definition, the interface the project declares (not a category's). */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    PsiElement name = getNameIdentifier();
    // Without a name there is nothing to link, so the default references are kept.
    if (name == null) return super.getReferences();
    return new PsiReference[]{new OCNameReference(this, name) {
      @Nullable
      public OCSymbol resolveToSymbol() {
        OCClassSymbol symbol = getSymbol();
        // The reference goes through the definition symbol to the class interface, so it lands on
        // the declared class and not on this forward declaration. It is null when the table has no
        // symbol here.
        return symbol == null ? null : OCResolveUtil.toClassInterface(symbol.getDefinitionSymbol(), OCClassPredefinitionImpl.this);
      }
    }};
  }
}
