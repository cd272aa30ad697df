/*
 * Parses a code-fragment chameleon as an expression or as statements, handing the builder to
 * OCParsing together with the chameleon's own element type and project.
 */
package com.jetbrains.objc.lang;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.objc.psi.impl.OCParsing;

public class OCExpressionOrStatementsCodeFragmentType extends OCFileElementType {
  protected OCExpressionOrStatementsCodeFragmentType(String debugName) {
    super(debugName);
  }

  @Override
  protected ASTNode doParse(final ASTNode chameleon, final PsiBuilder builder) {
    final OCParsing parsing = new OCParsing(builder, chameleon.getElementType(), true, builder.getProject());
    return parsing.parseExpressionOrStatementsText();
  }
}
