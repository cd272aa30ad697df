package com.jetbrains.objc.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCReference;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference of a name written in an element (the class of "@class A;", the property and the
 * instance variable of "@synthesize p = _p;", a macro call's name, a name of an expression or type,
 * a definition's) to the declaration of the symbol it stands for; Rename writes the new name over
 * the identifier.
 */
public abstract class OCNameReference implements OCReference<OCSymbol> {
  private final PsiElement myElement;
  private final PsiElement myName;

  public OCNameReference(@NotNull PsiElement element, @NotNull PsiElement name) {
    myElement = element;
    myName = name;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public TextRange getRangeInElement() {
    // Relative to the element's start, as a reference's range must be.
    return myName.getTextRange().shiftRight(-myElement.getTextRange().getStartOffset());
  }

  @Nullable
  public PsiElement resolve() {
    OCSymbol symbol = resolveToSymbol();
    // An instance variable resolves to its declaration, any other symbol to its definition.
    return symbol instanceof OCInstanceVariableSymbol ? ((OCInstanceVariableSymbol)symbol).locateDeclaration() :
           symbol == null ? null : symbol.locateDefinition();
  }

  public String getCanonicalText() {
    return myName.getText();
  }

  /**
   * Its target, or another declaration of the target's symbol (one of its class and full name, as
   * the definition of a declared function); not the element whose own name it is.
   */
  public boolean isReferenceTo(PsiElement element) {
    PsiElement target = resolve();
    // A name is not counted as a reference to the element it names.
    if (target == null || element instanceof PsiNameIdentifierOwner && myName.equals(((PsiNameIdentifierOwner)element).getNameIdentifier())) return false;
    return declaresSame(target, element);
  }

  /** The element is the target, or another declaration of its symbol (of one class, full name (a member's with its class's) and, for a function, parameters: not an overload). */
  public static boolean declaresSame(@Nullable PsiElement target, PsiElement element) {
    OCSymbol symbol = target instanceof OCSymbolDeclarator ? ((OCSymbolDeclarator<?>)target).getSymbol() : null;
    OCSymbol other = element instanceof OCSymbolDeclarator ? ((OCSymbolDeclarator<?>)element).getSymbol() : null;
    // Symbols of one class keep a class from matching a function of its name, and equal parameters
    // keep overloads apart.
    return target != null && target.equals(element) || symbol != null && other != null && symbol.getClass() == other.getClass() &&
                                                       fullName(symbol).equals(fullName(other)) &&
                                                       (!(symbol.getType() instanceof OCFunctionType) || ((OCFunctionType)symbol.getType()).hasSameParameters(other.getType(), symbol.getContainingOCFile(), other.getContainingOCFile()));
  }

  private static Object fullName(OCSymbol symbol) {
    // an Objective-C member's name is its class's
    if (symbol instanceof OCMemberSymbol) return OCSymbol.getSymbolName(((OCMemberSymbol)symbol).getParent()) + " " + symbol.getName();
    // Qualified symbols compare by their resolved qualified name, all others by their plain name.
    return symbol instanceof OCSymbolWithQualifiedName ? ((OCSymbolWithQualifiedName)symbol).getResolvedQualifiedName() : symbol.getName();
  }

  public boolean isSoft() {
    return false;
  }

  public PsiElement handleElementRename(String newElementName) {
    // Only the identifier is rewritten, and the element itself is returned.
    OCElementUtil.replaceWithIdentifier(myName, newElementName, myElement);
    return myElement;
  }
}
