package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeBuilder;
import com.jetbrains.objc.psi.types.OCUnknownType;

import org.jetbrains.annotations.NotNull;

/**
 * The type part of a declaration, a cast or a method's return or parameter type: its type is what
 * its specifiers, names, pointers and qualifiers make, as the symbol tables build it.
 */
public class OCTypeElementImpl extends OCElementBase implements OCTypeElement {
  public OCTypeElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public OCType getType() {
    PsiFile file = getContainingFile();
    if (!(file instanceof OCFile)) return OCUnknownType.INSTANCE;
    OCTypeBuilder builder = new OCTypeBuilder((OCFile)file, null);
    boolean any = false;
    for (PsiElement leaf = PsiTreeUtil.firstChild(this); leaf != null && getTextRange().contains(leaf.getTextRange());
         leaf = PsiTreeUtil.nextLeaf(leaf)) {
      if (leaf instanceof PsiWhiteSpace || leaf.getTextLength() == 0) continue;
      builder.learn(leaf.getNode().getElementType(), leaf.getText());
      any = true;
    }
    return any ? builder.getResult() : OCUnknownType.INSTANCE;
  }
}
