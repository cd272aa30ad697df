// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

public abstract class SingleLazyInstanceSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  private SyntaxHighlighter myHighlighter;

  protected abstract SyntaxHighlighter createHighlighter();

  public synchronized SyntaxHighlighter getSyntaxHighlighter(com.intellij.openapi.project.Project project, com.intellij.openapi.vfs.VirtualFile virtualFile) {
    if (myHighlighter == null) myHighlighter = createHighlighter();
    return myHighlighter;
  }
}
