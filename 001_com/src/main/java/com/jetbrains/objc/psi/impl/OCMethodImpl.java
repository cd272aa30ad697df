/*
 * Models an Objective-C method through its selector part children: the selector, name, parameters,
 * offsets and header range all derive from those parts in order. The symbol comes from the
 * containing file's symbol table, and the class or instance kind comes from a '+' token.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C method declaration or definition.
 */
public class OCMethodImpl extends OCElementBase implements OCMethod, PsiNamedElement {
  public OCMethodImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitMethod(this);
  }

  /**
   * The selector parts' names, each with its colon when it takes a parameter: "run:with:".
   */
  public String getSelector() {
    StringBuilder selector = new StringBuilder();
    // Concatenates each part's text in order: parts 'run:' and 'with:' give 'run:with:', and a
    // unary 'stop' gives 'stop'.
    for (OCMethodSelectorPart part : findChildrenByClass(OCMethodSelectorPart.class)) selector.append(part.getSelectorPart());
    return selector.toString();
  }

  @Override
  public int getTextOffset() {
    OCMethodSelectorPart part = findChildByClass(OCMethodSelectorPart.class);
    // Starts at the first selector part so the offset points at the name, not at '-' or the return
    // type; falls back to the element's own offset when no part exists.
    return part == null ? super.getTextOffset() : part.getTextRange().getStartOffset();
  }

  @Override
  public int getComplexOffset() {
    OCMethodSelectorPart part = findChildByClass(OCMethodSelectorPart.class);
    return part == null ? super.getComplexOffset() : OCSymbolOffsetUtil.getComplexOffset(part);
  }

  public String getName() {
    return getSelector();
  }

  public OCClassDeclaration getContainingClass() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, OCClassDeclaration.class);
  }

  @Nullable
  public OCMethodSymbol getSymbol() {
    FileSymbolTable table = getContainingOCFile().getSymbolTable();
    return table == null ? null : table.findSymbol(this, OCMethodSymbol.class);
  }

  public java.util.List<OCMethodSelectorPart> getParameters() {
    return java.util.Arrays.asList(findChildrenByClass(OCMethodSelectorPart.class));
  }

  public boolean isInstanceMethod() {
    // Only a '+' child makes a class method; with no sign at all the method counts as an instance
    // method.
    return getNode().findChildByType(OCTokenTypes.PLUS) == null;
  }

  @Nullable
  public com.jetbrains.objc.psi.OCTypeElement getTypeElement() {
    return findChildByClass(com.jetbrains.objc.psi.OCTypeElement.class);
  }

  public com.intellij.openapi.util.TextRange getHeaderRange() {
    OCMethodSelectorPart[] parts = findChildrenByClass(OCMethodSelectorPart.class);
    if (parts.length == 0) return getTextRange();
    PsiElement first = parts[0];
    // Scans the children before the first part for a '(' so the range starts at the return type,
    // as in '(void)run:'; without one it starts at the first part.
    for (PsiElement child = getFirstChild(); child != parts[0]; child = child.getNextSibling()) {
      if (child.getText().equals("(")) {
        first = child;
        break;
      }
    }
    // Ends at the last part, leaving out any body after it.
    return new com.intellij.openapi.util.TextRange(first.getTextRange().getStartOffset(), parts[parts.length - 1].getTextRange().getEndOffset());
  }
}
