// Stand-in for the IDE platform's action Edit → Extend Selection (Ctrl+W, "EditorSelectWord"):
// grows the editor's selection to the smallest range around it that one of these gives, from the
// leaf at the caret (and the one ending at it) up to the file: the word at the caret, when every
// registered word selection filter (<basicWordSelectionFilter>) lets the leaf have one; each
// element's range and that range grown to whole lines; and the ranges the registered handlers
// (<extendWordSelectionHandler>) that can select the element give.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler;
import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.codeInsight.editorActions.SelectWordUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SelectWordAtCaretAction extends AnAction {
  private static final ExtensionPointName<Condition<PsiElement>> FILTERS = ExtensionPointName.create("com.intellij.basicWordSelectionFilter");

  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.EDITOR) != null && e.getData(LangDataKeys.PSI_FILE) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(PlatformDataKeys.EDITOR);
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    CharSequence text = editor.getDocument().getText();
    int caret = editor.getCaretModel().getOffset();
    TextRange selection = new TextRange(editor.getSelectionModel().getSelectionStart(), editor.getSelectionModel().getSelectionEnd());
    List<TextRange> ranges = new ArrayList<TextRange>();
    addRanges(file.findElementAt(caret), text, caret, editor, ranges);
    if (caret > 0) addRanges(file.findElementAt(caret - 1), text, caret, editor, ranges);
    ranges.add(new TextRange(0, text.length()));
    ranges.sort(Comparator.comparingInt(TextRange::getLength));
    for (TextRange range : ranges) {
      if (range.contains(selection) && range.getLength() > selection.getLength()) {
        editor.getSelectionModel().setSelection(range.getStartOffset(), range.getEndOffset());
        return;
      }
    }
  }

  private static void addRanges(PsiElement leaf, CharSequence text, int caret, Editor editor, List<TextRange> ranges) {
    if (leaf != null && leaf.getFirstChild() == null && !(leaf instanceof PsiWhiteSpace) && accepted(leaf)) {
      List<TextRange> words = new ArrayList<TextRange>();
      SelectWordUtil.addWordSelection(editor.getSettings().isCamelWords(), text, caret, words);
      for (TextRange word : words) {
        if (leaf.getTextRange().contains(word)) ranges.add(word);
      }
    }
    for (PsiElement element = leaf; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      if (element instanceof PsiWhiteSpace) continue;
      ranges.addAll(ExtendWordSelectionHandlerBase.expandToWholeLine(text, element.getTextRange()));
      for (ExtendWordSelectionHandler handler : ExtendWordSelectionHandler.EP_NAME.getExtensionList()) {
        if (handler.canSelect(element)) ranges.addAll(handler.select(element, text, caret, editor));
      }
    }
  }

  private static boolean accepted(PsiElement leaf) {
    for (Condition<PsiElement> filter : FILTERS.getExtensionList()) {
      if (!filter.value(leaf)) return false;
    }
    return true;
  }
}
