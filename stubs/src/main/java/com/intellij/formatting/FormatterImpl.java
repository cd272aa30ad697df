// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A plain formatter: walks the leaf blocks of a model in order and, for each whitespace gap
// between two of them, asks their closest common parent block for the spacing, then puts line
// feeds plus the indent or spaces there. A line's indent is that of the deepest block begun on an
// earlier line (the indent of its own line) plus the indents of the blocks that start with the line.
// Gaps holding other text (e.g. comments without a block) are left as they are.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FormatterImpl {
  private final CodeStyleSettings.IndentOptions myOptions;

  public FormatterImpl(CodeStyleSettings.IndentOptions options) {
    myOptions = options;
  }

  /**
   * Alignments and wraps of the blocks are never applied here, unlike the platform's formatter.
   */
  public void format(FormattingModel model) {
    List<List<Block>> leaves = new ArrayList<List<Block>>();
    List<Block> path = new ArrayList<Block>();
    path.add(model.getRootBlock());
    collect(model.getRootBlock(), path, leaves);
    CharSequence text = model.getDocumentModel().getDocument().getCharsSequence().toString();
    Map<Block, Integer> base = new IdentityHashMap<Block, Integer>();
    if (!leaves.isEmpty()) for (Block block : leaves.get(0)) base.put(block, 0);
    List<Object[]> replacements = new ArrayList<Object[]>();
    for (int i = 1; i < leaves.size(); i++) {
      List<Block> prev = leaves.get(i - 1);
      List<Block> cur = leaves.get(i);
      int start = last(prev).getTextRange().getEndOffset();
      int end = last(cur).getTextRange().getStartOffset();
      int k = 0;
      while (k < prev.size() && k < cur.size() && prev.get(k) == cur.get(k)) k++;
      String gap = start > end ? "" : text.subSequence(start, end).toString();
      int lineFeeds = count(gap, '\n');
      String replacement = gap;
      if (start <= end && gap.trim().isEmpty()) {
        Spacing spacing = k == 0 || k >= prev.size() || k >= cur.size() ? null : prev.get(k - 1).getSpacing(prev.get(k), cur.get(k));
        if (spacing != null && !spacing.isReadOnly()) {
          int kept = spacing.shouldKeepLineFeeds() ? Math.min(lineFeeds, spacing.getKeepBlankLines() + 1) : 0;
          int min = spacing.getMinLineFeeds();
          TextRange dependent = spacing.getDependentRange();
          if (dependent != null && text.subSequence(dependent.getStartOffset(), Math.min(dependent.getEndOffset(), text.length())).toString().indexOf('\n') >= 0) min = Math.max(min, 1);
          lineFeeds = Math.max(min, kept);
        }
        if (lineFeeds > 0) {
          StringBuilder builder = new StringBuilder();
          // a leaf that ends its line itself (a directive) already holds one line feed
          int own = text.charAt(start - 1) == '\n' ? 1 : 0;
          for (int l = own; l < lineFeeds; l++) builder.append('\n');
          // Always spaces: the tab settings of the options go unused, unlike the platform's
          // formatter.
          builder.append(repeat(' ', indent(cur, k, base)));
          replacement = builder.toString();
        }
        else if (spacing != null && !spacing.isReadOnly()) {
          replacement = repeat(' ', Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), gap.length())));
        }
      }
      // a gap out of the range stays as it is, and so does the indent of the line it begins
      if (myRange != null && !myRange.intersects(start, end)) {
        replacement = gap;
        lineFeeds = count(gap, '\n');
      }
      // the blocks starting here begin a line (their base is the line's indent) or go on the parent's line
      int column = lineFeeds > 0 ? replacement.length() - replacement.lastIndexOf('\n') - 1 : -1;
      for (int j = k; j < cur.size(); j++) base.put(cur.get(j), column >= 0 ? column : base.get(cur.get(j - 1)));
      if (!replacement.equals(gap)) replacements.add(new Object[]{new TextRange(start, end), replacement});
    }
    for (int i = replacements.size() - 1; i >= 0; i--) {
      model.replaceWhiteSpace((TextRange)replacements.get(i)[0], (String)replacements.get(i)[1]);
    }
    model.commitChanges();
  }

  /** The column of a line starting with the leaf: the base of the deepest block begun before, plus the indents below it. */
  private int indent(List<Block> path, int firstNew, Map<Block, Integer> base) {
    int indent = firstNew > 0 ? base.get(path.get(firstNew - 1)) : 0;
    for (int i = Math.max(firstNew, 1); i < path.size(); i++) {
      Indent blockIndent = path.get(i).getIndent();
      if (blockIndent == null) continue;
      if (blockIndent.isAbsolute()) {
        indent = 0;
        continue;
      }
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

  private TextRange myRange;

  /** Only the white space that touches the range is changed. */
  public void format(FormattingModel model, TextRange range) {
    myRange = range;
    format(model);
  }
}
