// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A plain formatter: walks the leaf blocks of a model in order and, for each whitespace gap
// between two of them, asks their closest common parent block for the spacing, then puts line
// feeds plus the indent (the sum of the indents of the blocks down to the leaf) or spaces there.
// Gaps holding other text (e.g. comments without a block) are left as they are.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.ArrayList;
import java.util.List;

public class FormatterImpl {
  private final CodeStyleSettings.IndentOptions myOptions;

  public FormatterImpl(CodeStyleSettings.IndentOptions options) {
    myOptions = options;
  }

  public void format(FormattingModel model) {
    List<List<Block>> leaves = new ArrayList<List<Block>>();
    List<Block> path = new ArrayList<Block>();
    path.add(model.getRootBlock());
    collect(model.getRootBlock(), path, leaves);
    CharSequence text = model.getDocumentModel().getDocument().getCharsSequence().toString();
    for (int i = leaves.size() - 1; i > 0; i--) {
      List<Block> prev = leaves.get(i - 1);
      List<Block> cur = leaves.get(i);
      int start = last(prev).getTextRange().getEndOffset();
      int end = last(cur).getTextRange().getStartOffset();
      if (start > end) continue;
      String gap = text.subSequence(start, end).toString();
      if (!gap.trim().isEmpty()) continue;
      int k = 0;
      while (k < prev.size() && k < cur.size() && prev.get(k) == cur.get(k)) k++;
      Spacing spacing = k == 0 || k >= prev.size() || k >= cur.size() ? null : prev.get(k - 1).getSpacing(prev.get(k), cur.get(k));
      if (spacing != null && spacing.isReadOnly()) continue;
      int lineFeeds = count(gap, '\n');
      if (spacing != null) {
        int kept = spacing.shouldKeepLineFeeds() ? Math.min(lineFeeds, spacing.getKeepBlankLines() + 1) : 0;
        lineFeeds = Math.max(spacing.getMinLineFeeds(), kept);
      }
      String replacement;
      if (lineFeeds > 0) {
        StringBuilder builder = new StringBuilder();
        for (int l = 0; l < lineFeeds; l++) builder.append('\n');
        for (int s = indent(cur); s > 0; s--) builder.append(' ');
        replacement = builder.toString();
      }
      else if (spacing != null) {
        int spaces = Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), gap.length()));
        replacement = repeat(' ', spaces);
      }
      else {
        replacement = gap;
      }
      if (!replacement.equals(gap)) model.replaceWhiteSpace(new TextRange(start, end), replacement);
    }
    model.commitChanges();
  }

  private int indent(List<Block> path) {
    int indent = 0;
    for (int i = 1; i < path.size(); i++) {
      Indent blockIndent = path.get(i).getIndent();
      if (blockIndent == null) continue;
      switch (blockIndent.getType()) {
        case NORMAL: indent += myOptions.INDENT_SIZE; break;
        case CONTINUATION: indent += myOptions.CONTINUATION_INDENT_SIZE; break;
        case SPACES: indent += blockIndent.getSpaces(); break;
        default: break;
      }
    }
    return indent;
  }

  private static void collect(Block block, List<Block> path, List<List<Block>> leaves) {
    List<Block> children = block.getSubBlocks();
    if (children.isEmpty()) {
      if (block.getTextRange().getLength() > 0) leaves.add(new ArrayList<Block>(path));
      return;
    }
    for (Block child : children) {
      path.add(child);
      collect(child, path, leaves);
      path.remove(path.size() - 1);
    }
  }

  private static Block last(List<Block> path) {
    return path.get(path.size() - 1);
  }

  private static int count(String s, char c) {
    int n = 0;
    for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++;
    return n;
  }

  private static String repeat(char c, int n) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < n; i++) builder.append(c);
    return builder.toString();
  }
}
