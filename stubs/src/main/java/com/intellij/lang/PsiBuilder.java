// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

public interface PsiBuilder {
  IElementType getTokenType();

  String getTokenText();

  int getCurrentOffset();

  void advanceLexer();

  boolean eof();

  IElementType lookAhead(int steps);

  IElementType rawLookup(int steps);

  int rawTokenTypeStart(int steps);

  Marker mark();

  void error(String messageText);

  ASTNode getTreeBuilt();

  void setDebugMode(boolean dbgMode);

  Project getProject();

  CharSequence getOriginalText();

  /**
   * Gives the current token another type, as the parser reads it.
   */
  void remapCurrentToken(IElementType type);

  interface Marker {
    Marker precede();

    void drop();

    void rollbackTo();

    void done(IElementType type);

    /**
     * Ends the element where the other marker starts.
     */
    void doneBefore(IElementType type, Marker before);

    void collapse(IElementType type);

    void error(String message);

    void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right);
  }

  /** The tree built, as light nodes. */
  com.intellij.util.diff.FlyweightCapableTreeStructure<LighterASTNode> getLightTree();
}
