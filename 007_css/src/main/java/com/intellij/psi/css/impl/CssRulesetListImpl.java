/*
 * Holds a stylesheet's top-level rulesets and media blocks. getRulesets flattens direct rulesets
 * and the rulesets inside media blocks into one array. addInternal makes appended children go
 * before the first CSS_CDC child token instead of after it.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

final class CssRulesetListImpl extends CssElementImpl implements CssRulesetList {
  CssRulesetListImpl() {
    super(CssElementTypes.CSS_RULESET_LIST);
  }

  @Override
  public CssRuleset[] getRulesets() {
    return getRulesets(false);
  }

  /**
   * Keeps document order, and a media block contributes its rulesets where it stands. This happens
   * only when allMedias is true or the block's isScreen() returns true, so the no-argument form
   * leaves other media blocks out. Children that are neither rulesets nor CssMediaImpl are
   * ignored.
   */
  @Override
  public CssRuleset[] getRulesets(boolean allMedias) {
    Collection<CssRuleset> result = new ArrayList<CssRuleset>();
    final PsiElement[] children = getChildren();
    for (PsiElement element : children) {
      if (element instanceof CssRuleset) {
        result.add((CssRuleset)element);
      }
      else if (element instanceof CssMediaImpl) {
        CssMediaImpl css = (CssMediaImpl)element;
        if (allMedias || css.isScreen()) {
          ContainerUtil.addAll(result, css.getRulesets());
        }
      }
    }

    return ArrayUtil.toObjectArray(result, CssRuleset.class);
  }

  @Override
  public TreeElement addInternal(TreeElement first, ASTNode last, ASTNode anchor, Boolean before) {
    // A null anchor means append at the end. If a CSS_CDC token is found, the new nodes are placed
    // right before it instead.
    if (anchor == null) {
      ASTNode node = findClosingSgmlCommentToken();
      if (node != null) {
        anchor = node;
        before = Boolean.TRUE;
      }
    }

    return super.addInternal(first, last, anchor, before);
  }

  private ASTNode findClosingSgmlCommentToken() {
    ASTNode token = getFirstChildNode();
    ASTNode lastToken = null;
    
    while (token != null) {
      IElementType elem = token.getElementType();
 
      // The break stops the scan at the first matching child, so that child is returned, or null
      // if no child qualifies.
      if ((elem instanceof CssElementType) && (token instanceof XmlToken) 
        && (((XmlToken) token).getTokenType() == CssElementTypes.CSS_CDC)) {
        lastToken = token;
        break;
      } 

      token = token.getTreeNext();
    }

    return lastToken;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssRulesetList(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
