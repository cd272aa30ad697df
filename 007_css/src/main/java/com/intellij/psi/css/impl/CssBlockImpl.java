/*
 * Implements a lazily parsed CSS declaration block whose declarations can be listed, compared by
 * content, added and removed. isEqualTo and equalityHashCode both build a THashSet of the
 * declarations through ourStrategy, which hands hashing and equality to each declaration's own
 * equalityHashCode and isEqualTo. addDeclaration parses the new text inside a throwaway ruleset
 * and splices the resulting declaration and its semicolon into this tree. removeDeclaration
 * deletes a declaration together with up to two following whitespace or semicolon tokens.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementFactory;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import gnu.trove.THashSet;
import gnu.trove.TObjectHashingStrategy;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CssBlockImpl extends CssLazyElementImpl implements CssBlock {

  CssBlockImpl(final CharSequence text) {
    super(CssElementTypes.CSS_DECLARATION_BLOCK, text);
  }

  @Override
  public CssDeclaration[] getDeclarations() {
    return (CssDeclaration[])getChildrenAsPsiElements(DECLARATION_FILTER, CssDeclaration.class);
  }

  /**
   * Two blocks match when their declaration sets match under ourStrategy, so order is ignored:
   * "a:1; b:2" equals "b:2; a:1". Equal repeated declarations collapse into one set entry, so
   * "a:1; a:1" equals "a:1". Any object that is not a CssBlockImpl gives false.
   */
  public boolean isEqualTo(final Object object){
    if (!(object instanceof CssBlockImpl)) return false;
    final CssBlockImpl block = (CssBlockImpl)object;
    final THashSet<CssDeclaration> set1 = getDeclarationsHashSet(this);
    final THashSet<CssDeclaration> set2 = getDeclarationsHashSet(block);
    return set1.equals(set2);
  }

  private static THashSet<CssDeclaration> getDeclarationsHashSet(final CssBlockImpl block){
    final THashSet<CssDeclaration> set = new THashSet<CssDeclaration>(Arrays.asList(block.getDeclarations()),ourStrategy);
    return set;
  }

  /**
   * Hashes the same set that isEqualTo compares, so blocks that isEqualTo finds equal get the same
   * value whatever their declaration order.
   */
  public int equalityHashCode(){
    return getDeclarationsHashSet(this).hashCode();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssBlock(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public CssDeclaration addDeclaration(@NotNull String name, @NotNull String value, @Nullable CssDeclaration anchor)
    throws IncorrectOperationException
  {
    assert (anchor == null || anchor.getParent() == this);
    final CssElementFactory factory = CssElementFactory.getInstance(getProject());
    // Parsing "dummy { name: value; }" lets the regular parser build the declaration node. Only
    // the first declaration of that throwaway block is taken.
    final CssRuleset ruleset = factory.createRuleset("dummy { " + name + ": " + value + "; }");
    final CssDeclaration declaration = ruleset.getBlock().getDeclarations()[0];
    // The declaration is copied together with the ';' that follows it
    PsiElement semicolon = declaration.getNextSibling();
    // With an anchor, the search starts at the token after it. For example, in "{ a: 1; }" with
    // anchor "a: 1" that token is ';', which no branch below replaces, so the new declaration goes
    // after the anchor's semicolon.
    PsiElement _anchor = anchor == null ? getChildren()[0] : anchor.getNextSibling();
    final ASTNode node = _anchor.getNode();
    if(node != null){
      final IElementType type = node.getElementType();
      // Tracing this branch: for "a: 1 ;" the whitespace is followed by ';', so insertion goes
      // after that ';'. For "a: 1 }" the token after the whitespace is not ';', so insertion falls
      // back to directly after the anchor.
      if(type == CssElementTypes.CSS_WHITE_SPACE){
        final PsiElement nextSibling = _anchor.getNextSibling();
        if(nextSibling != null){
          final ASTNode astNode = nextSibling.getNode();
          if(astNode != null){
            if(astNode.getElementType() == CssElementTypes.CSS_SEMICOLON){
              _anchor = nextSibling;
            }
            else {
              _anchor = anchor;
            }
          }
        }
      }
      else if(type != CssElementTypes.CSS_SEMICOLON){
        if (anchor != null) {
          _anchor = anchor;
        }
      }
    }
    return (CssDeclaration)addRangeAfter(declaration, semicolon, _anchor);
  }

  public CssDeclaration addDeclaration(@NotNull final String name, @Nullable CssDeclaration anchor)
    throws IncorrectOperationException
  {
    return addDeclaration(name, "inherit", anchor);
  }

  @Override
  public void removeDeclaration(@NotNull CssDeclaration declaration) throws IncorrectOperationException {
    // Example: for "a: 1; b: 2", "a: 1" is followed by ';' and then whitespace, so both are
    // deleted along with it and at most two following tokens go. A following token of any other
    // type leaves only the declaration to delete.
    PsiElement nextSiebling = declaration.getNextSibling();
    if (nextSiebling != null) {
      ASTNode astNode = nextSiebling.getNode();
      if (astNode != null &&
          (astNode.getElementType() == CssElementTypes.CSS_WHITE_SPACE || astNode.getElementType() == CssElementTypes.CSS_SEMICOLON)) {
        PsiElement nextNextSibling = nextSiebling.getNextSibling();
        if (nextNextSibling != null) {
          ASTNode nextAstNode = nextNextSibling.getNode();
          if (nextAstNode != null &&
              (CssElementTypes.CSS_SEMICOLON == nextAstNode.getElementType() || CssElementTypes.CSS_WHITE_SPACE == nextAstNode.getElementType())) {
            nextSiebling = nextNextSibling;
          }
        }
      }

      astNode = nextSiebling.getNode();
      if (astNode != null && (astNode.getElementType() == CssElementTypes.CSS_SEMICOLON || astNode.getElementType() == CssElementTypes.CSS_WHITE_SPACE)) {
        deleteChildRange(declaration, nextSiebling);
      }
      else {
        deleteChildRange(declaration, declaration);
      }
    }
  }

  /**
   * Compares declarations by content rather than identity, which lets separately parsed blocks
   * compare equal.
   */
  private final static TObjectHashingStrategy<CssDeclaration> ourStrategy = new TObjectHashingStrategy<CssDeclaration>() {
    @Override
    public int computeHashCode(CssDeclaration object) {
      return object.equalityHashCode();
    }

    @Override
    public boolean equals(CssDeclaration o1, CssDeclaration o2) {
      return o1.isEqualTo(o2);
    }
  };


  private final static TokenSet DECLARATION_FILTER = TokenSet.create(CssElementTypes.CSS_DECLARATION);
}
