/*
 * Builds extend-selection ranges for three element kinds, tried in this order: anything inside an
 * `OCSelectorExpression`, preprocessor directive content tokens, and `#define` directives.
 * `canSelect` mirrors the same three tests, so `select` is only reached for one of them. It still
 * falls back to an empty list when a define lacks a name or parameter list. `isDirectiveContent`
 * is public and static so other selection code can test for the same three token types.
 */
package com.jetbrains.objc.lang.selectWord;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler;
import com.intellij.codeInsight.editorActions.SelectWordUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCMacroParameterList;
import com.jetbrains.objc.psi.OCSelectorExpression;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OCSelectorWordSelectioner implements ExtendWordSelectionHandler {

  public boolean canSelect(PsiElement e) {
    return selector(e) != null || isDirectiveContent(e) || e instanceof OCDefineDirective;
  }

  public static boolean isDirectiveContent(PsiElement e) {
    IElementType elementType = e.getNode().getElementType();
    return elementType == OCTokenTypes.DIRECTIVE_CONTENT
        || elementType == OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT
        || elementType == OCTokenTypes.CODE_DIRECTIVE_CONTENT;
  }

  @Nullable
  private static OCSelectorExpression selector(PsiElement e) {
    return (OCSelectorExpression)PsiTreeUtil.getParentOfType(e, OCSelectorExpression.class);
  }

  public List<TextRange> select(PsiElement e, CharSequence editorText, int cursorOffset, Editor editor) {
    OCSelectorExpression selector = selector(e);
    if (selector != null) {
      // `getSelectorRange` is relative to the expression, so it is shifted by the expression's
      // start offset to become a document offset.
      return Collections.singletonList(selector.getSelectorRange().shiftRight(selector.getTextRange().getStartOffset()));
    }

    if (isDirectiveContent(e)) {
      String text = e.getText();
      // Leading spaces, tabs and newlines are skipped, so `nonws` is the offset of the first real
      // character inside the token. The base range runs from there to the token's end.
      int nonws = CharArrayUtil.shiftForward(text, 0, " \t\n");
      text = text.substring(nonws);
      List<TextRange> answer = ContainerUtil.newArrayList();
      TextRange baseRange = TextRange.from(e.getTextRange().getStartOffset() + nonws, e.getTextLength() - nonws);
      answer.add(baseRange);
      SelectWordUtil.addWordSelection(editor.getSettings().isCamelWords(), editorText, cursorOffset, answer);
      // `length() > 1` keeps a lone `"` from counting as both delimiters. For `"Foo.h"` at 10..17,
      // `shiftRight(1)` gives 11..18 and `grown(-2)` gives 11..16, which is the name without its
      // quotes or angle brackets.
      if (text.length() > 1 && (text.startsWith("\"") && text.endsWith("\"") ||
          text.startsWith("<") && text.endsWith(">"))) {
        answer.add(baseRange.shiftRight(1).grown(-2));
      }
      return answer;
    }

    if (e instanceof OCDefineDirective) {
      OCMacroParameterList params = ((OCDefineDirective)e).getMacroParameters();
      PsiElement name = ((OCDefineDirective)e).getNameIdentifier();
      if (name != null && params != null) {
        // The first range spans the macro name through its parameter list. The second starts after
        // any spaces or tabs that follow the parameters and runs to the directive's end.
        int definitionStart = CharArrayUtil.shiftForward(editorText, params.getTextRange().getEndOffset(), " \t");
        List<TextRange> answer = ContainerUtil.newArrayList();
        answer.add(TextRange.create(name.getTextRange().getStartOffset(), params.getTextRange().getEndOffset()));
        answer.add(TextRange.create(definitionStart, e.getTextRange().getEndOffset()));
        return answer;
      }
    }

    return Collections.emptyList();
  }
}
