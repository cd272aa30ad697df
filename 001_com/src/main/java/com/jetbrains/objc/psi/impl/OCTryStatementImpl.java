/*
 * Accessors for Objective-C and C++ try statements. The catch sections are the node's direct
 * children, and the "@finally" block is reached through its section node. C++ try statements have
 * no finally section, so that accessor returns null for them.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCatchSection;
import com.jetbrains.objc.psi.OCTryStatement;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * "@try { ... } @catch (...) { ... } @finally { ... }", or C++'s "try { ... } catch (...) { ... }".
 */
public class OCTryStatementImpl extends OCElementBase implements OCTryStatement {
  public OCTryStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitTryStatement(this);
  }

  @NotNull
  public List<OCCatchSection> getCatchSections() {
    // Direct children in source order, returned as a fixed-size list that is empty when there are
    // no catch sections.
    return Arrays.asList(findChildrenByClass(OCCatchSection.class));
  }

  /** The block of the "@finally" section. */
  @Nullable
  public OCBlockStatement getFinallySection() {
    PsiElement section = findChildByType(OCElementTypes.FINALLY_SECTION);
    // Null when there is no "@finally" section, or when that section has no block child, as in
    // incomplete code.
    return section == null ? null : PsiTreeUtil.getChildOfType(section, OCBlockStatement.class);
  }
}
