/*
 * Reads and edits the parts of one property attribute in the syntax tree: its name identifier, the
 * value after '=', and a trailing colon. The value is found by scanning the siblings after the '='
 * token, and setValue rewrites that value's text range in the containing file. getParentProperty
 * climbs to the enclosing property.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTextIntentionAction;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCPropertyAttribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One attribute of a property, as "nonatomic" or "setter=setName:": its name, the value after
 * '=', and the colon that may end a setter's value.
 */
public class OCPropertyAttributeImpl extends OCNamedElementBase implements OCPropertyAttribute {
  public OCPropertyAttributeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement getNameIdentifier() {
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }

  @Nullable
  public PsiElement getValueElement() {
    ASTNode eq = getNode().findChildByType(OCTokenTypes.EQ);
    if (eq == null) return null;
    // Walks the siblings after '=', skipping colons and whitespace-only nodes, and returns the
    // first other one; for "setter=setName:" that is "setName". Null when nothing else follows.
    for (ASTNode node = eq.getTreeNext(); node != null; node = node.getTreeNext()) {
      if (node.getElementType() != OCTokenTypes.COLON && node.getText().trim().length() > 0) return node.getPsi();
    }
    return null;
  }

  @Nullable
  public String getValue() {
    PsiElement value = getValueElement();
    return value != null ? value.getText() : null;
  }

  public void setValue(String value) {
    PsiElement element = getValueElement();
    // With no value there is nothing to replace and the call does nothing; only the old value's
    // own range is replaced, so a colon after it is kept.
    if (element != null) {
      OCChangeTextIntentionAction.replaceText(getContainingFile(), element.getTextRange().getStartOffset(), element.getTextRange().getEndOffset(), value);
    }
  }

  @Nullable
  public PsiElement getColon() {
    return findChildByType(OCTokenTypes.COLON);
  }

  @Nullable
  public OCProperty getParentProperty() {
    return PsiTreeUtil.getParentOfType(this, OCProperty.class);
  }
}
