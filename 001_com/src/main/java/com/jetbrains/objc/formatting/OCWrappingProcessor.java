package com.jetbrains.objc.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;

/**
 * The wrap and alignment of each child of a node: the arguments of a call and the parameters of a
 * function share one alignment, kept in the node's wrapping data; other children get none.
 */
class OCWrappingProcessor extends OCFormatProcessor {
  private final OCWrappingData myData;

  OCWrappingProcessor(CommonCodeStyleSettings settings, OCCodeStyleSettings ocSettings, ASTNode thisNode, OCWrappingData data) {
    super(settings, ocSettings, thisNode);
    myData = data;
  }

  Pair<Wrap, Alignment> calculate(ASTNode child, IElementType childType) {
    // Only the items of an argument or parameter list qualify; parentheses and commas get neither
    // wrap nor alignment.
    boolean listItem = (thisType == OCElementTypes.ARGUMENT_LIST || thisType == OCElementTypes.PARAMETER_LIST) &&
                       childType != OCTokenTypes.LPAR && childType != OCTokenTypes.RPAR && childType != OCTokenTypes.COMMA;
    if (!listItem) return Pair.create(null, null);
    // Keyed by the list type in this node's data, so every item of one list shares the alignment
    // made for the first item.
    return myData.get(thisType, new Computable<Pair<Wrap, Alignment>>() {
      @Override
      public Pair<Wrap, Alignment> compute() {
        // No wrap is ever set; only alignment is shared.
        return Pair.create(null, Alignment.createAlignment());
      }
    });
  }
}
