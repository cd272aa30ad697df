package com.jetbrains.cidr.execution.debugger.backend.lldb.lang;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

/**
 * An LLDB console line: its tokens, as they come, under the root.
 */
public class LLDBParser implements PsiParser {
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) builder.advanceLexer();
    file.done(root);
    return builder.getTreeBuilt();
  }
}
