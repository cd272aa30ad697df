// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.LanguageExtension;

public abstract class SyntaxHighlighterFactory {
  public static final LanguageExtension<SyntaxHighlighterFactory> LANGUAGE_FACTORY = new LanguageExtension<SyntaxHighlighterFactory>("com.intellij.lang.syntaxHighlighterFactory");

  public abstract SyntaxHighlighter getSyntaxHighlighter(com.intellij.openapi.project.Project project, com.intellij.openapi.vfs.VirtualFile virtualFile);
}
