/*
 * Gives extend-selection steps for a code block: `canSelect` accepts only `OCBlockStatement`, and
 * `select` offers the whole block, then its inner statements widened to full lines.
 */
package com.jetbrains.objc.lang.selectWord;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.objc.psi.OCBlockStatement;

import java.util.ArrayList;
import java.util.List;

public class OCCodeBlockSelectioner extends ExtendWordSelectionHandlerBase{
  @Override
  public boolean canSelect(PsiElement e) {
    return e instanceof OCBlockStatement;
  }
  @Override
  public List<TextRange> select(PsiElement e, CharSequence editorText, int cursorOffset, Editor editor) {
    List<TextRange> result = new ArrayList<TextRange>();
    PsiElement lbrace = ((OCBlockStatement)e).getOpeningBrace(), rBrace = ((OCBlockStatement)e).getClosingBrace();
    // A block whose brace is missing gives no ranges, so no other step for it is offered.
    if (lbrace == null || rBrace == null) return result;

    PsiElement cur = lbrace.getNextSibling();
    while(cur instanceof PsiWhiteSpace) cur = cur.getNextSibling();
    if (cur == null) return result;
    int start = cur.getTextRange().getStartOffset();

    cur = rBrace.getPrevSibling();
    while(cur instanceof PsiWhiteSpace) cur = cur.getPrevSibling();
    if (cur == null) return result;
    int end = cur.getTextRange().getEndOffset();
    // `start` comes from the first non-whitespace sibling after `{`, and `end` from the last one
    // before `}`. For `{}` or `{ }` the walks reach the opposite brace: in `{ }`, start=2 and
    // end=1, so empty blocks return nothing.
    if (start >= end) return result;

    // The whole block range, braces included, goes first; the inner range goes through the base
    // class's `expandToWholeLine` to get the line-wide variants.
    result.add(e.getTextRange());
    result.addAll(expandToWholeLine(editorText, new TextRange(start, end)));
    return result;
  }
}
