// Part of the stand-in launcher: the syntax highlighting of a file as the editor colors it: the
// tokens of the highlighter registered for its language (<lang.syntaxHighlighterFactory>) or its
// file type (<syntaxHighlighter key="...">), each with the color keys it gets.
package com.intellij.idea;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class HighlightingReporter {
  private final PrintStream myOut;

  public HighlightingReporter(PrintStream out) {
    myOut = out;
  }

  public static SyntaxHighlighter highlighterFor(PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    FileType type = file.getFileType();
    if (type instanceof LanguageFileType) {
      SyntaxHighlighterFactory factory = SyntaxHighlighterFactory.LANGUAGE_FACTORY.forLanguage(((LanguageFileType)type).getLanguage());
      if (factory != null) return factory.getSyntaxHighlighter(file.getProject(), virtualFile);
    }
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.syntaxHighlighter")) {
      if (type.getName().equals(element.getAttribute("key"))) return (SyntaxHighlighter)PluginDescriptor.instantiate(element.getAttribute("implementationClass"));
    }
    return null;
  }

  /** "(start,end) 'text': KEY, ..." for each token that gets a color. */
  public static List<String> highlight(PsiFile file) {
    List<String> result = new ArrayList<String>();
    SyntaxHighlighter highlighter = highlighterFor(file);
    Lexer lexer = highlighter == null ? null : highlighter.getHighlightingLexer();
    if (lexer == null) return result;
    String text = file.getText();
    lexer.start(text);
    for (; lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      if (keys.length == 0) continue;
      StringBuilder line = new StringBuilder("(" + lexer.getTokenStart() + "," + lexer.getTokenEnd() + ") '" +
                                             text.substring(lexer.getTokenStart(), lexer.getTokenEnd()).replaceAll("\\s+", " ") + "':");
      for (int i = 0; i < keys.length; i++) line.append(i == 0 ? " " : ", ").append(keys[i]);
      result.add(line.toString());
    }
    return result;
  }

  public void report(PsiFile file) {
    myOut.println("Highlighting:");
    for (String line : highlight(file)) myOut.println("  " + line);
  }
}
