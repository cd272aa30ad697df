// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface Block {
  TextRange getTextRange();

  List<Block> getSubBlocks();

  Indent getIndent();

  Alignment getAlignment();

  Spacing getSpacing(Block child1, Block child2);
}
