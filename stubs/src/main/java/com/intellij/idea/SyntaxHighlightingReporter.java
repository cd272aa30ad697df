// Part of the stand-in launcher: the colours the editor gives a file's tokens, through the syntax
// highlighter the plug-in descriptor registers for its language (lang.syntaxHighlighterFactory).
package com.intellij.idea;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiFile;

import java.io.PrintStream;
import java.util.Arrays;

public class SyntaxHighlightingReporter {
  private final PrintStream myOut;

  public SyntaxHighlightingReporter(PrintStream out) {
    myOut = out;
  }

  /** Prints each coloured token with its keys; nothing when the language has no highlighter. */
  public void report(PsiFile file) {
    SyntaxHighlighterFactory factory = SyntaxHighlighterFactory.LANGUAGE_FACTORY.forLanguage(file.getLanguage());
    report(factory == null ? null : factory.getSyntaxHighlighter(file.getProject(), file.getVirtualFile()), file.getText());
  }

  /** The same for a text, with the highlighter. */
  public void report(SyntaxHighlighter highlighter, String text) {
    Lexer lexer = highlighter == null ? null : highlighter.getHighlightingLexer();
    if (lexer == null) return;
    myOut.println("Highlighting:");
    for (lexer.start(text, 0, text.length(), 0); lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      if (keys.length == 0) continue;
      String token = text.substring(lexer.getTokenStart(), lexer.getTokenEnd()).replaceAll("\\s+", " ");
      myOut.println("  (" + lexer.getTokenStart() + "," + lexer.getTokenEnd() + ") '" + token + "': " + Arrays.toString(keys));
    }
    myOut.println();
  }
}
