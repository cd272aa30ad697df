package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.refactoring.changeSignature.OCCallableKind;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.ui.OCIcons;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFunctionPreDefinitionImpl extends OCDeclarationImpl implements OCFunctionPredefinition {
  public OCFunctionPreDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public OCCallableKind getKind() {
    return OCCallableKind.FUNCTION;
  }

  /**
   * Returns the top Declarator node within this Declaration.
   *
   * If there's more than one Declarator (comma separated list), this
   * just returns the first.
   */
  @Override
  @Nullable
  public OCDeclarator getDeclarator() {
    return (OCDeclarator)findChildByType(OCElementTypes.DECLARATOR);
  }

  @NotNull
  @Override
  public OCType getReturnType() {
    OCDeclarator declarator = getDeclarator();
    // A missing declarator yields an unknown type, so the result is never null.
    OCType type = declarator != null ? declarator.getType() : OCUnknownType.INSTANCE;
    // Unwraps one pointer level so that a declarator typed as a pointer to a function still yields
    // that function's return type; any other type gives an unknown result.
    if (type instanceof OCPointerType) {
      type = ((OCPointerType)type).getRefType();
    }
    OCType result = type instanceof OCFunctionType ? ((OCFunctionType)type).getReturnType() : OCUnknownType.INSTANCE;
    return result;
  }

  @Override
  @NotNull
  public OCTypeElement getReturnTypeElement() {
    // Throws if the declaration has no type element child.
    return (OCTypeElement)findNotNullChildByType(OCElementTypes.TYPE_ELEMENT);
  }

  /**
   * Returns OCParameterList for this Declaration.
   *
   * It's possible that a function declaration does not include parameters, so
   * this could return null.  Does not make any checks to see if this is
   * actually a function declaration (in other words, there's no guarantee that
   * the result of this method will return non-null).
   *
   * @return the parameter list, iff it is found, else null
   */
  @Override
  @Nullable
  public OCParameterList getParameterList() {
    OCDeclaratorImpl declarator = (OCDeclaratorImpl)getDeclarator();
    if (null == declarator) return null;

    // The list is looked up only as a direct child of the first declarator; nested declarators are
    // not searched.
    return (OCParameterList)declarator.findChildByType(OCElementTypes.PARAMETER_LIST);
  }

  /**
   * Look for the parameter list inside this declaration.
   * Just delegates to getParameterList() if available.
   */
  @Override
  public List<OCDeclarator> getParameters() {
    OCParameterList parameterList = getParameterList();
    // Returns null rather than an empty list when there is no parameter list, so callers must
    // check for null.
    return parameterList != null ? parameterList.getParameters() : null;
  }


  @Override
  public OCBlockStatement getBody() {
    // A predefinition has no body; the definition subclass overrides this with its block
    // statement.
    return null;
  }

  @Override
  public boolean isPossibleStructMember() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null && declarator.isPossibleStructMember();
  }

  @Override
  public boolean isStatic() {
    return findChildByType(OCTokenTypes.STATIC_KEYWORD) != null;
  }

  @Override
  public boolean isConst() {
    // Unlike the other accessors, this assumes a declarator exists and fails if getDeclarator
    // returns null; the const keyword is looked for only among the declarator's direct children.
    return getDeclarator().getNode().findChildByType(OCTokenTypes.CONST_KEYWORD) != null;
  }

  @Override
  public OCFunctionSymbol getSymbol() {
    return getContainingOCFile().findSymbol(this, OCFunctionSymbol.class);
  }

  @Override
  public String getName() {
    OCDeclarator declarator = getDeclarator();
    // An empty name stands for a missing declarator instead of null.
    return declarator != null ? declarator.getName() : "";
  }

  @Override
  public PsiElement getNameIdentifier() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.getNameIdentifier() : null;
  }

  @Override
  public OCCppNamespaceQualifier getNamespaceQualifier() {
    // Also assumes a declarator exists.
    return getDeclarator().getNamespaceQualifier();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    OCDeclarator declarator = getDeclarator();
    // Without a declarator nothing is renamed and this element is returned unchanged.
    return declarator != null ? declarator.setName(newName) : this;
  }

  @Override
  public int getTextOffset() {
    OCDeclarator declarator = getDeclarator();
    // Offsets come from the declarator so the name position is reported, not the start of the
    // return type; zero when no declarator exists.
    return declarator != null ? declarator.getTextOffset() : 0;
  }

  @Override
  public int getComplexOffset() {
    OCDeclarator declarator = getDeclarator();
    return declarator != null ? declarator.getComplexOffset() : 0;
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitFunctionPredefinition(this);
  }

  @Override
  public Icon getIcon(int flags) {
    return OCIcons.FUNCTION;
  }
}
