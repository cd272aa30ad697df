// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lexer;

public class LexerUtil {
  public static CharSequence getTokenText(Lexer lexer) {
    return lexer.getBufferSequence().subSequence(lexer.getTokenStart(), lexer.getTokenEnd());
  }
}
