// Stand-in for the IDE platform's class of this name: postponed formatting. The elements that PSI
// operations insert (add, addBefore, addAfter, replace) during a command are remembered; when the
// outermost command ends, the range of each that still stands in a file on disk is reformatted by
// the language's registered formatter, and only that range.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.ArrayList;
import java.util.List;

public class PostprocessReformattingAspect {
  /**
   * This stub keeps one command count and one list for all projects; the platform keeps a
   * reformatting aspect per project.
   */
  private static int ourCommands;
  private static final List<ASTNode> ourInserted = new ArrayList<ASTNode>();

  public static void commandStarted() {
    ourCommands++;
  }

  /** The outermost command ends: the inserted elements are formatted. */
  public static void commandFinished() {
    if (--ourCommands > 0) return;
    List<ASTNode> inserted = new ArrayList<ASTNode>(ourInserted);
    ourInserted.clear();
    for (ASTNode node : inserted) {
      PsiFile file = node.getPsi().getContainingFile();
      if (file == null || file.getVirtualFile() == null) continue;
      TextRange range = node.getTextRange();
      CodeStyleManager.getInstance(file.getProject()).reformatRange(file, range.getStartOffset(), range.getEndOffset(), true);
    }
  }

  /** An element a PSI operation put into a tree. */
  public static void elementInserted(ASTNode node) {
    if (ourCommands > 0) ourInserted.add(node);
  }
}
