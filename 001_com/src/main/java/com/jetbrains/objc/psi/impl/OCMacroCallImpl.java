package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.ForeignLeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMacroCallArgument;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * "NAME(arguments)" or "NAME" where a macro is used: the macro's name, the arguments as written;
 * the parsed tokens of its expansion follow the call as foreign leaves of no length.
 */
public class OCMacroCallImpl extends OCElementBase implements OCMacroCall {
  public OCMacroCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitMacroCall(this);
  }

  @Nullable
  public OCReferenceElement getMacroReferenceElement() {
    // Null when the call's name was not parsed as a reference.
    return findChildByClass(OCReferenceElement.class);
  }

  @NotNull
  public List<OCMacroCallArgument> getArguments() {
    // Empty for a macro used without parentheses.
    return Arrays.asList(findChildrenByClass(OCMacroCallArgument.class));
  }

  @Nullable
  public PsiElement getFirstExpansionLeaf() {
    // The first leaf after the call. Only a foreign leaf is expansion output, so a macro that
    // expands to nothing gives null.
    PsiElement leaf = PsiTreeUtil.nextLeaf(this);
    return leaf instanceof ForeignLeafPsiElement ? leaf : null;
  }
}
