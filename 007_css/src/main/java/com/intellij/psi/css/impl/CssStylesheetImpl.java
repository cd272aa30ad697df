/*
 * Root of a parsed stylesheet, built lazily from its text by CssTreeElementFactory.createLazy. The
 * readers look up the ruleset list and import list children on each call and return empty arrays
 * when these are missing. addRuleset appends to the ruleset list.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * The stylesheet: charset, imports, namespaces and the ruleset list.
 */
final class CssStylesheetImpl extends CssLazyElementImpl implements CssStylesheet {
  CssStylesheetImpl(CharSequence text) {
    super(CssElementTypes.CSS_STYLESHEET, text);
  }

  public CssRulesetList getRulesetList() {
    return PsiTreeUtil.getChildOfType(this, CssRulesetList.class);
  }

  public CssRuleset[] getRulesets() {
    CssRulesetList list = getRulesetList();
    return list == null ? CssRuleset.EMPTY_ARRAY : list.getRulesets();
  }

  public CssImport[] getImports() {
    // The import list has no interface of its own, so it is cast to CssElementImpl to collect its
    // CSS_IMPORT children.
    CssElementImpl importList = (CssElementImpl)findChildByType(CssElementTypes.CSS_IMPORT_LIST);
    return importList == null ? new CssImport[0] : importList.getChildrenAsPsiElements(TokenSet.create(CssElementTypes.CSS_IMPORT), CssImport.class);
  }

  public CssRuleset addRuleset(CssRuleset ruleset) throws IncorrectOperationException {
    // Expects the stylesheet to already have a ruleset list child.
    CssRulesetList list = getRulesetList();
    ASTNode last = list.getNode().getLastChildNode();
    // The blank-line separator goes in only when the list already has content, so the first
    // ruleset is added with no whitespace before it; the separator is inserted before list.add
    // places the ruleset.
    if (last != null) {
      LeafElement lineBreak = ASTFactory.whitespace("\n\n");
      ((CompositeElement)list.getNode()).addInternal(lineBreak, lineBreak, null, Boolean.FALSE);
    }
    // The returned element is the one actually placed in the tree, and callers should use it
    // rather than the argument.
    return (CssRuleset)list.add(ruleset);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssStylesheet(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
