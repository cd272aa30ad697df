// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Builds the syntax tree from the lexer's tokens and the parser's markers: the parser sees the
// tokens without white space and comments, and marks where elements start and end; getTreeBuilt
// then nests the tokens into the marked elements. Leading white space and comments stay outside an
// element unless its left edge binder takes them; trailing ones always stay outside. A token of a
// ForeignLeafType is a leaf without text of its own; other wrapped tokens become leaves of the type
// they wrap.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ForeignLeafType;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.TokenWrapper;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import java.util.ArrayList;
import java.util.List;

public class PsiBuilderImpl implements PsiBuilder {
  private final Project myProject;
  private final Lexer myLexer;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private final List<IElementType> myTypes = new ArrayList<IElementType>();
  private final List<Integer> myStarts = new ArrayList<Integer>();
  private final List<Object> myProduction = new ArrayList<Object>();
  private int myCurrent;

  public PsiBuilderImpl(Project project, TokenSet whitespaces, TokenSet comments, Lexer lexer, CharSequence text) {
    myProject = project;
    myLexer = lexer;
    myText = text;
    myWhitespaces = whitespaces;
    myComments = comments;
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) {
      myTypes.add(lexer.getTokenType());
      myStarts.add(lexer.getTokenStart());
      lexer.advance();
    }
    myStarts.add(text.length());
  }

  public Lexer getLexer() {
    return myLexer;
  }

  public Project getProject() {
    return myProject;
  }

  public CharSequence getOriginalText() {
    return myText;
  }

  private boolean isHidden(IElementType type) {
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipHidden() {
    while (myCurrent < myTypes.size() && isHidden(myTypes.get(myCurrent))) myCurrent++;
  }

  public IElementType getTokenType() {
    skipHidden();
    return myCurrent < myTypes.size() ? myTypes.get(myCurrent) : null;
  }

  public String getTokenText() {
    IElementType type = getTokenType();
    if (type == null) return null;
    if (type instanceof TokenWrapper) return ((TokenWrapper)type).getValue();
    return myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString();
  }

  public int getCurrentOffset() {
    skipHidden();
    return myStarts.get(myCurrent);
  }

  public void advanceLexer() {
    skipHidden();
    if (myCurrent < myTypes.size()) myCurrent++;
  }

  public boolean eof() {
    return getTokenType() == null;
  }

  public IElementType lookAhead(int steps) {
    skipHidden();
    int i = myCurrent;
    while (steps > 0 && i < myTypes.size()) {
      i++;
      while (i < myTypes.size() && isHidden(myTypes.get(i))) i++;
      steps--;
    }
    return i < myTypes.size() ? myTypes.get(i) : null;
  }

  public IElementType rawLookup(int steps) {
    int i = myCurrent + steps;
    return i >= 0 && i < myTypes.size() ? myTypes.get(i) : null;
  }

  public int rawTokenTypeStart(int steps) {
    int i = Math.max(0, Math.min(myCurrent + steps, myTypes.size()));
    return myStarts.get(i);
  }

  public void remapCurrentToken(IElementType type) {
    skipHidden();
    if (myCurrent < myTypes.size()) myTypes.set(myCurrent, type);
  }

  public Marker mark() {
    if (!myProduction.isEmpty()) skipHidden();
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  public void error(String messageText) {
    mark().error(messageText);
  }

  /**
   * The flag is ignored in this stub, while the platform's builder uses it to turn on extra checks
   * of how markers nest.
   */
  public void setDebugMode(boolean dbgMode) {
  }

  private class StartMarker implements Marker {
    int myLexeme;
    DoneMarker myDone;
    WhitespacesAndCommentsBinder myLeftBinder;

    StartMarker(int lexeme) {
      myLexeme = lexeme;
    }

    public Marker precede() {
      StartMarker marker = new StartMarker(myLexeme);
      myProduction.add(myProduction.lastIndexOf(this), marker);
      return marker;
    }

    public void drop() {
      myProduction.remove(myProduction.lastIndexOf(this));
    }

    public void rollbackTo() {
      myCurrent = myLexeme;
      int index = myProduction.lastIndexOf(this);
      while (myProduction.size() > index) myProduction.remove(myProduction.size() - 1);
    }

    public void done(IElementType type) {
      finish(type, null, myCurrent, myProduction.size());
    }

    public void doneBefore(IElementType type, Marker before) {
      StartMarker beforeMarker = (StartMarker)before;
      finish(type, null, beforeMarker.myLexeme, myProduction.lastIndexOf(beforeMarker));
    }

    public void collapse(IElementType type) {
      done(type);
      myDone.myCollapse = true;
    }

    public void error(String message) {
      finish(null, message, myCurrent, myProduction.size());
    }

    private void finish(IElementType type, String error, int lexeme, int index) {
      myDone = new DoneMarker(this, type, error, Math.max(lexeme, myLexeme));
      myProduction.add(index, myDone);
    }

    public void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right) {
      // The right binder is ignored in this stub, whereas the platform also applies it to the
      // white space and comments after the element.
      myLeftBinder = left;
    }
  }

  private static class DoneMarker {
    final IElementType myType;
    final String myError;
    final int myLexeme;
    boolean myCollapse;

    DoneMarker(StartMarker start, IElementType type, String error, int lexeme) {
      myType = type;
      myError = error;
      myLexeme = lexeme;
    }
  }

  public ASTNode getTreeBuilt() {
    StartMarker root = (StartMarker)myProduction.get(0);
    int rootEnd = myProduction.lastIndexOf(root.myDone);
    // The root marker is stretched to cover every token, so tokens outside it become children of
    // the root. The platform instead reports tokens left outside the root as an error.
    root.myLexeme = 0;
    root.myDone = new DoneMarker(root, root.myDone.myType, root.myDone.myError, myTypes.size());
    myProduction.set(rootEnd, root.myDone);

    CompositeElement rootNode = ASTFactory.composite(root.myDone.myType);
    List<CompositeElement> stack = new ArrayList<CompositeElement>();
    stack.add(rootNode);
    int lexeme = 0;
    for (int i = 1; i < rootEnd; i++) {
      Object item = myProduction.get(i);
      CompositeElement parent = stack.get(stack.size() - 1);
      if (item instanceof StartMarker) {
        StartMarker start = (StartMarker)item;
        int startLexeme = bindLeft(start, lexeme);
        lexeme = addLeaves(parent, lexeme, startLexeme);
        CompositeElement node = start.myDone.myError != null ? new PsiErrorElementImpl(start.myDone.myError) : ASTFactory.composite(start.myDone.myType);
        parent.rawAddChildren(node);
        stack.add(node);
      }
      else {
        DoneMarker done = (DoneMarker)item;
        int end = done.myLexeme;
        while (end > lexeme && isHidden(myTypes.get(end - 1))) end--;
        lexeme = addLeaves(parent, lexeme, Math.max(end, lexeme));
        stack.remove(stack.size() - 1);
        if (done.myCollapse) {
          parent.rawRemove();
          stack.get(stack.size() - 1).rawAddChildren(ASTFactory.leaf(done.myType, parent.getText()));
        }
      }
    }
    addLeaves(rootNode, lexeme, myTypes.size());
    return rootNode;
  }

  private int bindLeft(StartMarker start, int lexeme) {
    int edge = start.myLexeme;
    int first = edge;
    while (first > lexeme && isHidden(myTypes.get(first - 1))) first--;
    if (start.myLeftBinder == null || first == edge) return Math.max(edge, lexeme);
    final List<IElementType> tokens = new ArrayList<IElementType>(myTypes.subList(first, edge));
    final int base = first;
    int position = start.myLeftBinder.getEdgePosition(tokens, first == 0, new WhitespacesAndCommentsBinder.TokenTextGetter() {
      public CharSequence get(int i) {
        return myText.subSequence(myStarts.get(base + i), myStarts.get(base + i + 1));
      }
    });
    return first + Math.max(0, Math.min(position, tokens.size()));
  }

  private int addLeaves(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      IElementType type = myTypes.get(i);
      CharSequence text = myText.subSequence(myStarts.get(i), myStarts.get(i + 1));
      TreeElement leaf;
      if (type instanceof ForeignLeafType) {
        leaf = (TreeElement)((ForeignLeafType)type).createLeafNode(text);
      }
      else if (myComments.contains(type)) {
        leaf = new PsiCommentImpl(type, text);
      }
      else {
        while (type instanceof TokenWrapper) type = ((TokenWrapper)type).getDelegate();
        leaf = ASTFactory.leaf(type, text);
      }
      parent.rawAddChildren(leaf);
    }
    return Math.max(from, to);
  }

  /**
   * Builds the full tree with getTreeBuilt and wraps its nodes. The platform instead builds a
   * light tree without creating AST nodes.
   */
  public FlyweightCapableTreeStructure<LighterASTNode> getLightTree() {
    final ASTNode root = getTreeBuilt();
    return new FlyweightCapableTreeStructure<LighterASTNode>() {
      public LighterASTNode prepareForGetChildren(LighterASTNode node) {
        return node;
      }

      public int getChildren(LighterASTNode parent, Ref<LighterASTNode[]> into) {
        List<LighterASTNode> children = new ArrayList<LighterASTNode>();
        for (ASTNode child = ((LightNode)parent).myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
          children.add(new LightNode(child));
        }
        into.set(children.toArray(new LighterASTNode[children.size()]));
        return children.size();
      }
    };
  }

  private static class LightNode implements LighterASTNode {
    final ASTNode myNode;

    LightNode(ASTNode node) {
      myNode = node;
    }

    public IElementType getTokenType() {
      return myNode.getElementType();
    }

    public int getStartOffset() {
      return myNode.getTextRange().getStartOffset();
    }

    public int getEndOffset() {
      return myNode.getTextRange().getEndOffset();
    }
  }
}
