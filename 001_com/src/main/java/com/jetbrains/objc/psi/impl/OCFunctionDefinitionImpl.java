/*
 * Represents a function definition with a body, building on the declaration behaviour of its
 * superclass. Its symbol comes from the containing file's symbol table. If that fails and the
 * definition sits in a struct-like local scope, it is found among that owner's members instead. A
 * constructor initialization list lives inside the declarator after a colon.
 * setConstructorInitializerList replaces, inserts or removes it, and
 * setConstructorInitializationList does the insertion.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCConstructorInitializationList;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCLocalScopeable;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.OCTerminalElementFactory;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.refactoring.changeSignature.OCCallableKind;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFunctionDefinitionImpl extends OCFunctionPreDefinitionImpl implements OCFunctionDefinition {
  public OCFunctionDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public OCCallableKind getKind() {
    return OCCallableKind.FUNCTION;
  }

  @Override
  public OCFunctionSymbol getSymbol() {
    OCFunctionSymbol symbol = getContainingOCFile().findSymbol(this, OCFunctionSymbol.class);
    if (symbol == null) {
      // Reached only when the file lookup returned null; the nearest local-scope context decides
      // whether a member search is possible.
      OCLocalScopeable localFunctionOwner = PsiTreeUtil.getContextOfType(this, OCLocalScopeable.class);
      if (localFunctionOwner instanceof OCStructLike) {
        OCStructSymbol owner = ((OCStructLike)localFunctionOwner).getSymbol();
        if (owner != null) {
          CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
            @Override
            protected boolean accept(OCSymbol symbol) {
              // Members sharing this name may be overloads, so a match also needs an offset equal
              // to this element's text offset, which is the declarator's offset (or 0 without a
              // declarator).
              return
                symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).getOffset() == OCFunctionDefinitionImpl.this.getTextOffset();
            }
          };
          owner.processMembers(getName(), processor);
          // Yields null when no member matched; the method then never falls through to return the
          // null file result.
          return (OCFunctionSymbol)processor.getFoundValue();
        }
      }
    }
    return symbol;
  }

  @Override
  public OCConstructorInitializationList getConstructorInitializationList() {
    // The list is looked up as a child of the declarator, not of the definition, matching where
    // insertion puts it.
    return PsiTreeUtil.getChildOfType(getDeclarator(), OCConstructorInitializationList.class);
  }

  @Override
  public void setConstructorInitializerList(OCConstructorInitializationList list) {
    // A null argument means removal; a null argument with no current list leaves the tree
    // unchanged.
    OCConstructorInitializationList currentList = getConstructorInitializationList();
    if (list != null) {
      if (currentList != null) {
        OCChangeUtil.replaceHandlingMacros(currentList, list);
      } else {
        // The colon and the list are appended inside the declarator, giving
        // "declarator : list { body }".
        setConstructorInitializationList(list);
      }
    } else if (currentList != null){
      // The colon is deleted along with the list so no stray ":" is left before the body.
      ASTNode colon = getDeclarator().getNode().findChildByType(OCTokenTypes.COLON);
      if (colon != null) OCChangeUtil.delete(colon.getPsi());
      OCChangeUtil.delete(currentList);
    }
  }

  @Override
  public PsiElement getOverrideKeyword() {
    return findChildByType(OCTokenTypes.OVERRIDE_CPP_KEYWORD);
  }

  @Override
  @NotNull
  public OCBlockStatement getBody() {
    // Narrows the superclass's null body: a definition must have a block statement child, or this
    // lookup fails rather than returning null.
    return (OCBlockStatement)findNotNullChildByType(OCElementTypes.BLOCK_STATEMENT);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitFunctionDefinition(this);
  }

  /**
   * Appends the colon and list inside the declarator, where the parser puts them, and returns the
   * inserted or replacing element.
   */
  @Nullable
  @Override
  public OCConstructorInitializationList setConstructorInitializationList(@NotNull OCConstructorInitializationList element) throws IncorrectOperationException {
      OCConstructorInitializationList currentList = getConstructorInitializationList();
      if (currentList != null) {
        return (OCConstructorInitializationList) OCChangeUtil.replaceHandlingMacros(currentList, element);
      }
      OCDeclarator declarator = getDeclarator();
      // The colon goes in first so that appending the list afterwards yields "declarator : list".
      declarator.add(OCTerminalElementFactory.create(OCTokenTypes.COLON, this));
      return (OCConstructorInitializationList) declarator.add(element);
  }
}
