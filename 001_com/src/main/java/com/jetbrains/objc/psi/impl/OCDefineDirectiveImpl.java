/*
 * PSI node for a "#define" directive. It sends visitors to visitDefineDirective and reads its
 * parameter list from its direct children. It looks its macro symbol up through findSymbol.
 * Renaming replaces the name identifier in place.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCMacroParameterList;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCMacroSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "#define NAME(parameters) body".
 */
public class OCDefineDirectiveImpl extends OCNamedElementBase implements OCDefineDirective {
  public OCDefineDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitDefineDirective(this);
  }

  @Nullable
  public OCMacroParameterList getMacroParameters() {
    return findChildByClass(OCMacroParameterList.class);
  }

  @Nullable
  public OCMacroSymbol getSymbol() {
    return findSymbol(OCMacroSymbol.class);
  }

  /** Rename writes the new name over the macro's. */
  @Override
  public PsiElement setName(String name) {
    PsiElement identifier = getNameIdentifier();
    // When the directive has no name identifier, as in unfinished code, nothing is replaced and
    // the element is still returned.
    if (identifier != null) OCElementUtil.replaceWithIdentifier(identifier, name, this);
    return this;
  }
}
