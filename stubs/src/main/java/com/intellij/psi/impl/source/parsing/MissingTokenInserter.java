// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Puts back into a parsed tree the tokens (whitespace, comments) that the parser's filtering
// lexer hid: it walks the unfiltered lexer over the same text next to the tree's leaves, and
// inserts each hidden token before the leaf that follows it, as high up as that leaf starts
// (at the end: after the last leaf, as high up as it ends, so an empty element that closes the
// tree comes after them).
package com.intellij.psi.impl.source.parsing;

import com.intellij.lang.ASTFactory;
import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class MissingTokenInserter {
  private final CompositeElement myRoot;
  private final Lexer myLexer;
  private final int myStartOffset;
  private final int myEndOffset;
  private final int myState;
  private final TokenProcessor myProcessor;
  private final ParsingContext myContext;

  public MissingTokenInserter(CompositeElement root, Lexer lexer, int startOffset, int endOffset, int state,
                              TokenProcessor processor, ParsingContext context) {
    myRoot = root;
    myLexer = lexer;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myState = state;
    myProcessor = processor;
    myContext = context;
  }

  public void invoke() {
    List<LeafElement> leaves = new ArrayList<LeafElement>();
    collectLeaves(myRoot, leaves);
    int next = 0;
    TreeElement trailing = null;
    myLexer.start(myLexer.getBufferSequence() == null ? "" : myLexer.getBufferSequence(), myStartOffset, myEndOffset, Math.max(myState, 0));
    for (; myLexer.getTokenType() != null; myLexer.advance()) {
      IElementType type = myLexer.getTokenType();
      if (!myProcessor.isTokenValid(type)) {
        if (next < leaves.size()) next++;
        continue;
      }
      CharSequence text = myContext.getCharTable().intern(myLexer.getBufferSequence().subSequence(myLexer.getTokenStart(), myLexer.getTokenEnd()));
      LeafElement token = ASTFactory.leaf(type, text);
      if (next < leaves.size()) {
        TreeElement anchor = leaves.get(next);
        while (anchor.getTreeParent() != myRoot && anchor.getTreePrev() == null) anchor = anchor.getTreeParent();
        anchor.getTreeParent().addInternal(token, token, anchor, Boolean.TRUE);
      }
      else {
        if (trailing == null && !leaves.isEmpty()) {
          trailing = leaves.get(leaves.size() - 1);
          while (trailing.getTreeParent() != myRoot && trailing.getTreeNext() == null) trailing = trailing.getTreeParent();
        }
        (trailing == null ? myRoot : trailing.getTreeParent()).addInternal(token, token, trailing, trailing == null);
        trailing = token;
      }
    }
  }

  private static void collectLeaves(TreeElement element, List<LeafElement> leaves) {
    if (element instanceof LeafElement) {
      leaves.add((LeafElement)element);
      return;
    }
    for (TreeElement child = element.getFirstChildNode(); child != null; child = child.getTreeNext()) collectLeaves(child, leaves);
  }
}
