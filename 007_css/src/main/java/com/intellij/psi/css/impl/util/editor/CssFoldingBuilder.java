/*
 * Builds editor fold regions for a CSS file or stylesheet node, first one per ruleset whose block
 * spans at least two characters, then one per non-empty comment found by walking the whole
 * stylesheet tree. Nodes of any other kind yield no regions. getPlaceholderText tells the two
 * region kinds apart by node type, and no region starts collapsed.
 */
package com.intellij.psi.css.impl.util.editor;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssStylesheet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CssFoldingBuilder implements FoldingBuilder, DumbAware {
  @NotNull
  public FoldingDescriptor[] buildFoldRegions(@NotNull final ASTNode node, @NotNull final Document document) {
    final PsiElement psiElement = node.getPsi();
    final CssStylesheet stylesheet;
    if (psiElement instanceof CssFile) {
      stylesheet = ((CssFile) psiElement).getStylesheet();
    } else if (psiElement instanceof CssStylesheet) {
      stylesheet = (CssStylesheet) psiElement;
    } else {
      return FoldingDescriptor.EMPTY;
    }
    // A null ruleset array ends the method before the comment walk, so such a stylesheet gets no
    // comment folds either.
    final CssRuleset[] rulesets = stylesheet.getRulesetList().getRulesets();
    if (rulesets == null) {
      return FoldingDescriptor.EMPTY;
    }
    final List<FoldingDescriptor> descriptors = new ArrayList<FoldingDescriptor>(rulesets.length);
    for (CssRuleset ruleset : rulesets) {
      final CssBlock block = ruleset.getBlock();
      if (block != null) {
        final TextRange textRange = block.getTextRange();
        // Blocks shorter than two characters are skipped; the region spans the block but is keyed
        // to the ruleset node, which getPlaceholderText checks for.
        if (textRange.getLength() >= 2) {
          final FoldingDescriptor descriptor = new FoldingDescriptor((ASTNode) ruleset, textRange);
          descriptors.add(descriptor);
        }
      }
    }
    // A separate recursive walk finds comments at any depth, including inside ruleset blocks, and
    // appends them after all ruleset regions.
    stylesheet.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitComment(PsiComment comment) {
        final TextRange textRange = comment.getTextRange();
        final ASTNode commentNode = comment.getNode();
        if (textRange.getLength() > 0 && commentNode != null) {
          descriptors.add(new FoldingDescriptor(commentNode, textRange));
        }
      }
    });
    return descriptors.toArray(new FoldingDescriptor[descriptors.size()]);
  }

  public String getPlaceholderText(@NotNull ASTNode node) {
    if (node instanceof CssRuleset) {
      return "{...}";
    }
    if (node instanceof PsiComment) {
      return "/*...*/";
    }
    // Regions keyed to any other node type get null placeholder text.
    return null;
  }

  public boolean isCollapsedByDefault(@NotNull ASTNode node) {
    return false;
  }
}
