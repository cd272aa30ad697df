package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name referring to a declaration: a variable, function, type or class.
 */
public class OCReferenceElementImpl extends OCElementBase implements OCReferenceElement {
  public OCReferenceElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitReferenceElement(this);
  }

  /**
   * The name referred to.
   */
  public String getCanonicalText() {
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    return name == null ? getText() : name.getText();
  }

  public PsiElement getNameIdentifier() {
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }

  public void setName(String newName) {
    PsiElement name = getNameIdentifier();
    if (name != null) com.jetbrains.objc.lang.OCElementUtil.replaceWithIdentifier(name, newName, this);
  }

  @Override
  public String getName() {
    return getCanonicalText();
  }

  /**
   * A macro call's name refers to the macro; in "@synthesize p = _p" the first name to the property
   * the class's interface declares, the second to the instance variable the class declares.
   */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    PsiElement name = getNameIdentifier();
    if (name == null || !(getParent() instanceof OCMacroCall || getParent() instanceof OCSynthesizeProperty)) return super.getReferences();
    return new PsiReference[]{new OCNameReference(this, name) {
      @Nullable
      public OCSymbol resolveToSymbol() {
        if (getParent() instanceof OCMacroCall) return ((OCMacroCall)getParent()).resolveToSymbol();
        boolean ivar = PsiTreeUtil.getPrevSiblingOfType(OCReferenceElementImpl.this, OCReferenceElement.class) != null;
        return ivar ? findMember(OCInstanceVariableSymbol.class) : findMember(OCPropertySymbol.class);
      }
    }};
  }

  /** The member of this name that the class of the implementation around declares, or its interface (with its categories). */
  @Nullable
  private <T extends OCMemberSymbol> T findMember(Class<T> memberClass) {
    OCImplementation implementation = PsiTreeUtil.getParentOfType(this, OCImplementation.class);
    OCClassSymbol symbol = implementation == null ? null : implementation.getSymbol();
    if (symbol == null) return null;
    CommonProcessors.FindFirstProcessor<T> finder = new CommonProcessors.FindFirstProcessor<T>();
    if (memberClass == OCInstanceVariableSymbol.class) symbol.processMembers(getCanonicalText(), memberClass, finder);
    OCInterfaceSymbol anInterface = symbol.getInterface();
    if (!finder.isFound() && anInterface != null) anInterface.processMembersInAllCategories(getCanonicalText(), memberClass, finder);
    return finder.getFoundValue();
  }
}
