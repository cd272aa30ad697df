/*
 * Exposes a catch clause's parameter list and body as its first children of those kinds, and tells
 * a C++ catch from an Objective-C one by which keyword token is present.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCatchSection;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.OCVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@catch (NSException *e) { ... }" or C++'s "catch (...) { ... }".
 */
public class OCCatchSectionImpl extends OCElementBase implements OCCatchSection {
  public OCCatchSectionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitCatchSection(this);
  }

  @Nullable
  public OCParameterList getParameters() {
    return findChildByClass(OCParameterList.class);
  }

  @Nullable
  public OCBlockStatement getBody() {
    return findChildByClass(OCBlockStatement.class);
  }

  public boolean isCppStatement() {
    // Only the C++ catch keyword token is tested, so any other clause, including one where no
    // keyword was parsed, gives false.
    return findChildByType(OCTokenTypes.CATCH_CPP_KEYWORD) != null;
  }
}
