// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Skips the tokens its filter rejects, and remembers where the last token it gave ended.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class FilterLexer extends DelegateLexer {
  private final Filter myFilter;
  private int myPrevTokenEnd;

  public interface Filter {
    boolean reject(IElementType type);
  }

  public static final class SetFilter implements Filter {
    private final TokenSet mySet;

    public SetFilter(TokenSet set) {
      mySet = set;
    }

    public boolean reject(IElementType type) {
      return mySet.contains(type);
    }
  }

  public FilterLexer(Lexer original, Filter filter) {
    super(original);
    myFilter = filter;
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myPrevTokenEnd = -1;
    skip();
  }

  public void advance() {
    myPrevTokenEnd = myDelegate.getTokenEnd();
    myDelegate.advance();
    skip();
  }

  public int getPrevTokenEnd() {
    return myPrevTokenEnd;
  }

  public LexerPosition getCurrentPosition() {
    return new Position(myDelegate.getCurrentPosition(), myPrevTokenEnd);
  }

  public void restore(LexerPosition position) {
    myDelegate.restore(((Position)position).myPosition);
    myPrevTokenEnd = ((Position)position).myPrevEnd;
    skip();
  }

  private static final class Position implements LexerPosition {
    private final LexerPosition myPosition;
    private final int myPrevEnd;

    Position(LexerPosition position, int prevEnd) {
      myPosition = position;
      myPrevEnd = prevEnd;
    }

    public int getOffset() {
      return myPosition.getOffset();
    }

    public int getState() {
      return myPosition.getState();
    }
  }

  private void skip() {
    while (myDelegate.getTokenType() != null && myFilter.reject(myDelegate.getTokenType())) myDelegate.advance();
  }
}
