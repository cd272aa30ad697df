package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;
import com.jetbrains.objc.ui.OCIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/**
 * "namespace name { declarations }" (no name for an anonymous namespace): named by its identifier.
 */
public class OCCppNamespaceImpl extends OCNamedElementBase implements OCCppNamespace {
  public OCCppNamespaceImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The name: the identifier before the body. "inline" and "namespace" are read as identifiers (keywords by their
   * texts, as the parser takes them), so they are not the name.
   */
  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // The scan stops at the first "{", so nothing inside the body is taken for the name. An
    // anonymous namespace gives null.
    for (PsiElement child = getFirstChild(); child != null && !"{".equals(child.getText()); child = child.getNextSibling()) {
      // The keywords are compared by text because the parser hands them over as IDENTIFIER tokens.
      if (child.getNode().getElementType() == OCTokenTypes.IDENTIFIER && !OCTokenTypes.NAMESPACE_CPP_KEYWORD.getName().equals(child.getText())
          && !"inline".equals(child.getText())) {
        return child;
      }
    }
    return null;
  }

  /** The namespace's symbol is at its start, where the symbol tables put it. */
  @Override
  public int getComplexOffset() {
    // This uses the same offset utility as declarators, so a lookup by offset matches where the
    // table keeps the symbol.
    return OCSymbolOffsetUtil.getComplexOffset(this);
  }

  @Override
  public Icon getIcon(int flags) {
    return OCIcons.NAMESPACE;
  }
}
