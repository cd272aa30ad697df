/*
 * Drives next/previous parameter navigation in Objective-C files. calcNavigationRanges gathers
 * target ranges: the template placeholders of the enclosing statement when there are several,
 * otherwise the argument ranges of every call, message send or macro call around the caret, sorted
 * by start offset. isValidForFile enables the policy only when such ranges exist. invoke
 * recomputes them, chooses the next or previous one relative to the caret, trims surrounding
 * whitespace, moves the caret there, and selects the text only when it starts with "<#".
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.TemplateParameterTraversalPolicy;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCArgumentSelector;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMacroCallArgument;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OCTemplateParameterTraversalPolicy implements TemplateParameterTraversalPolicy {
  /**
   * Returns null instead of an empty list, so callers need only a null check to see that there is
   * nowhere to go.
   */
  @Nullable
  private static List<TextRange> calcNavigationRanges(Editor editor, PsiFile file) {
    // While a lookup is shown no ranges are computed, which also makes isValidForFile return
    // false.
    if (LookupManager.getActiveLookup(editor) != null) {
      return null;
    }
    int offset = editor.getCaretModel().getOffset();
    PsiElement node = file.findElementAt(offset);
    if (node instanceof PsiWhiteSpace) {
      // caret placed after a line break is not inside any call
      int linefeed = node.getText().indexOf('\n');
      // Example: whitespace starting at 40 with text " \n  " has its linefeed at index 1; a caret
      // at 42 is past 41 and gives null, while a caret at 41 continues.
      if (linefeed >= 0 && offset > node.getTextRange().getStartOffset() + linefeed) {
        return null;
      }
    }
    OCStatement parentStatement = PsiTreeUtil.getParentOfType(node, OCStatement.class);
    if (parentStatement != null) {
      // Two or more placeholders in the statement are navigated on their own, without call
      // arguments.
      List<TextRange> templateRanges = calcTemplateRanges(editor, parentStatement.getRangeWithMacros());
      if (templateRanges.size() > 1) {
        return templateRanges;
      }
      // A single placeholder restarts the call search from its first element, while the caret
      // offset used for the tests stays unchanged.
      if (templateRanges.size() == 1) {
        TextRange range = templateRanges.get(0);
        node = file.findElementAt(range.getStartOffset());
      }
    }
    PsiElement call = findCallParentAtOffset(offset, node);
    List<TextRange> answer = new ArrayList<TextRange>();
    // Climbs outward: each pass adds the current call's argument ranges and then searches from
    // that call itself, so the next match is an enclosing call.
    while (call != null) {
      List<TextRange> ranges = calcExpressionRanges(call);
      if (ranges != null) {
        answer.addAll(ranges);
      }
      call = findCallParentAtOffset(offset, call);
    }
    // Sorting is needed because the ranges of outer calls are appended after those of inner calls.
    Collections.sort(answer, new Comparator<TextRange>() {
      @Override
      public int compare(TextRange o1, TextRange o2) {
        return o1.getStartOffset() - o2.getStartOffset();
      }
    });
    return answer.isEmpty() ? null : answer;
  }

  @Nullable
  private static List<TextRange> calcExpressionRanges(PsiElement expr) {
    // Any other element kind yields null, and the caller skips it.
    if (expr instanceof OCSendMessageExpression) {
      return calcSendMessageRanges((OCSendMessageExpression)expr);
    } else if (expr instanceof OCCallExpression) {
      return calcFunctionCallRanges((OCCallExpression)expr);
    } else if (expr instanceof OCMacroCall) {
      return calcMacroCallRanges((OCMacroCall)expr);
    }
    return null;
  }

  /**
   * One range per argument, measured with macro text included.
   */
  private static List<TextRange> calcMacroCallRanges(OCMacroCall expr) {
    List<TextRange> answer = new ArrayList<TextRange>();
    for (OCMacroCallArgument arg : expr.getArguments()) {
      answer.add(arg.getRangeWithMacros());
    }
    return answer;
  }

  private static List<TextRange> calcFunctionCallRanges(OCCallExpression expr) {
    List<TextRange> answer = new ArrayList<TextRange>();
    for (OCExpression arg : expr.getArguments()) {
      answer.add(arg.getRangeWithMacros());
    }
    return answer;
  }

  // collects ranges between template start and stop marks within the given range
  private static List<TextRange> calcTemplateRanges(Editor editor, TextRange inRange) {
    List<TextRange> answer = new ArrayList<TextRange>();
    HighlighterIterator iterator = ((EditorEx)editor).getHighlighter().createIterator(inRange.getStartOffset());
    // A start offset of -1 means no start mark is open; a stop mark without a start is ignored,
    // and a second start mark before a stop replaces the first.
    int start = -1;
    // The iterator begins at the token containing the range start, and scanning ends at the first
    // token starting at or after the range end.
    while (!iterator.atEnd() && iterator.getStart() < inRange.getEndOffset()) {
      IElementType tt = iterator.getTokenType();
      if (tt == OCTokenTypes.TEMPLATE_START_MARK) {
        start = iterator.getStart();
      }
      if (tt == OCTokenTypes.TEMPLATE_STOP_MARK && start >= 0) {
        answer.add(TextRange.create(start, iterator.getEnd()));
        start = -1;
      }
      iterator.advance();
    }
    return answer;
  }

  /**
   * Arguments without an expression are skipped. A placeholder literal contributes only its own
   * range; any other argument spans from the end of its selector to the end of the expression, and
   * invoke trims the whitespace in between.
   */
  private static List<TextRange> calcSendMessageRanges(OCSendMessageExpression expr) {
    List<TextRange> answer = new ArrayList<TextRange>();
    for (OCMessageArgument argument : expr.getArguments()) {
      OCArgumentSelector selector = argument.getArgumentSelector();
      OCExpression param = argument.getArgumentExpression();
      if (param != null) {
        if (param instanceof OCLiteralExpression && "<#".equals(param.getFirstChild().getText())) {
          answer.add(param.getRangeWithMacros());
        } else {
          answer.add(new TextRange(selector.getTextRange().getEndOffset(), param.getRangeWithMacros().getEndOffset()));
        }
      }
    }
    return answer;
  }

  @Nullable
  private static PsiElement findCallParentAtOffset(int offset, PsiElement leaf) {
    @SuppressWarnings("unchecked") PsiElement expr = PsiTreeUtil.getContextOfType(leaf, OCSendMessageExpression.class, OCCallExpression.class,
                                                                                  OCBlockStatement.class, OCMacroCall.class);
    if (expr == null || expr instanceof OCBlockStatement) {
      return null;
    }   else {
      List<? extends PsiElement> args = null;
      if (expr instanceof OCCallExpression) {
        args = ((OCCallExpression)expr).getArguments();
      } else if (expr instanceof OCSendMessageExpression) {
        args = ((OCSendMessageExpression)expr).getArguments();
      } else if (expr instanceof OCMacroCall) {
        args = ((OCMacroCall)expr).getArguments();
      }
      // The last argument, or null when the call has none.
      PsiElement last = args != null && args.size() > 0? args.get(args.size() - 1) : null;
      // caret past the last argument or at the call start belongs to the enclosing call
      if (last != null && offset >= last.getTextRange().getEndOffset()) {
        return findCallParentAtOffset(offset, expr);
      }
      if (offset == expr.getTextRange().getStartOffset()) {
        return findCallParentAtOffset(offset, expr);
      }
    }
    return expr;
  }

  @Override
  public boolean isValidForFile(Editor editor, PsiFile file) {
    return file instanceof OCFile && calcNavigationRanges(editor, file) != null;
  }

  /**
   * Example: with ranges [10,15] and [20,25] and the caret at 12, next gives [20,25]; previous
   * finds no range ending before 12 and wraps to the last range, [20,25].
   */
  private static TextRange chooseRange(int offset, List<TextRange> ranges, boolean next) {
    if (next) {
      for (TextRange range : ranges) {
        if (range.getStartOffset() > offset) {
          return range;
        }
      }
      return ranges.get(0);
    }
    // Reverses the caller's list in place; the list must be sorted and non-empty, which invoke's
    // check ensures.
    Collections.reverse(ranges);
    for (TextRange range : ranges) {
      if (range.getEndOffset() < offset) {
        return range;
      }
    }
    return ranges.get(0);
  }

  @Override
  public void invoke(Editor editor, PsiFile file, boolean next) {
    List<TextRange> ranges = calcNavigationRanges(editor, file);
    if (ranges != null && !ranges.isEmpty()) {
      TextRange range = chooseRange(editor.getCaretModel().getOffset(), ranges, next);
      int end = range.getEndOffset();
      int start = range.getStartOffset();
      CharSequence chars = editor.getDocument().getCharsSequence();
      // Trims spaces, tabs and newlines at both ends; end - 1 is used because the end offset is
      // exclusive, e.g. " foo " at 10..15 becomes 11..14.
      start = CharArrayUtil.shiftForward(chars, start, " \t\n");
      end = CharArrayUtil.shiftBackward(chars, end - 1, " \t\n") + 1;
      // Moving to the end first and then to the start scrolls both ends into view and leaves the
      // caret at the start.
      editor.getCaretModel().moveToOffset(end);
      editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
      editor.getCaretModel().moveToOffset(start);
      editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
      // Placeholder text is selected, so typing replaces it; for other arguments any old selection
      // is cleared.
      if (chars.charAt(start) == '<' && chars.charAt(start + 1) == '#') {
        editor.getSelectionModel().setSelection(start, end);
      } else {
        editor.getSelectionModel().removeSelection();
      }
    }
  }
}
