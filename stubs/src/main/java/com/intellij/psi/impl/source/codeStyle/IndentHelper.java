// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The indent of a node: the width of the whitespace between the start of its line and the node.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

public class IndentHelper {
  private static final IndentHelper INSTANCE = new IndentHelper();

  public static IndentHelper getInstance() {
    return INSTANCE;
  }

  /**
   * A tab counts as 4 in this stub; the platform takes the tab size from code style settings.
   */
  public int getIndent(Project project, FileType fileType, ASTNode element, boolean includeNonSpace) {
    ASTNode root = element;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    String text = root.getText();
    int start = element.getStartOffset();
    int lineStart = text.lastIndexOf('\n', start - 1) + 1;
    int indent = 0;
    for (int i = lineStart; i < start; i++) {
      char c = text.charAt(i);
      if (c == ' ') indent++;
      else if (c == '\t') indent += 4;
      else if (includeNonSpace) indent++;
      else break;
    }
    return indent;
  }
}
