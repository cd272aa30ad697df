package com.jetbrains.cidr.actions.generate;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class action that writes text into the class: for each element to modify it asks the subclass
 * for the text of the chosen members and for the place to insert it, and inserts it there.
 */
public abstract class OCClassTextActionHandlerBase<S extends OCSymbol, M extends OCSymbolWithParent, C extends OCClassActionContext<M>>
  extends OCClassActionHandlerBase<S, M, C> {

  /** The text of the members for the element, or null when nothing goes there. */
  @Nullable
  protected abstract String getInsertText(PsiElement owner, List<M> members, C context);

  /**
   * The elements the text goes into, and the index of the one whose insertion place follows the
   * caret (-1: none; each place is then found from the element alone).
   */
  protected Pair<List<PsiElement>, Integer> getElementsToModify(C context) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    int caretIndex = -1;
    for (OCClassSymbol each : context.getSymbolsToModify()) {
      PsiElement element = each == null ? null : each.locateDefinition();
      if (element == null) continue;
      // The index counts only the elements kept, after those without a definition are skipped.
      if (element == context.getContext()) caretIndex = result.size();
      result.add(element);
    }
    return new Pair<List<PsiElement>, Integer>(result, caretIndex);
  }

  /**
   * Where in the element the text goes: by default after the member that holds the caret, else
   * before its closing "@end", else at its end.
   */
  protected int getInsertPosition(PsiElement parent, int caretOffset, @Nullable PsiElement anchor, List<M> members, @Nullable C context) {
    for (PsiElement each = anchor; each != null && each != parent; each = each.getParent()) {
      // Only direct children of the element that declare a symbol count as the member holding the
      // caret.
      if (each.getParent() != parent || !(each instanceof OCSymbolDeclarator)) continue;
      int end = each.getTextRange().getEndOffset();
      String text = parent.getContainingFile().getText();
      // A line break right after the member is skipped, so the text starts on the next line.
      // Example: the member ends at 120 and char 120 is '\n', so 121 is returned.
      return end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
    }
    for (PsiElement child = parent.getLastChild(); child != null; child = child.getPrevSibling()) {
      // Searched from the last child backwards, so the last "@end" child is used.
      if ("@end".equals(child.getText())) return child.getTextRange().getStartOffset();
    }
    return parent.getTextRange().getEndOffset();
  }

  @Override
  protected void performAction(final Project project, Editor editor, PsiFile file, final C context, final List<M> members) {
    Pair<List<PsiElement>, Integer> elements = getElementsToModify(context);
    final int caretOffset = editor.getCaretModel().getOffset();
    // The last element goes first. When both are in one file, an insertion into the later one does
    // not move the place in the earlier one.
    for (int i = elements.first.size() - 1; i >= 0; i--) {
      final PsiElement owner = elements.first.get(i);
      // Only the element that holds the caret gets an anchor. The others fall back to "@end" or
      // their end.
      final PsiElement anchor = i == elements.second ? file.findElementAt(caretOffset) : null;
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {
          performAction(project, owner, caretOffset, anchor, members, context);
        }
      });
    }
  }

  protected void performAction(Project project, PsiElement owner, int offset, @Nullable PsiElement anchor, List<M> members, C context) {
    String text = getInsertText(owner, members, context);
    // Null or empty text leaves the element untouched.
    if (text == null || text.isEmpty()) return;
    int position = getInsertPosition(owner, offset, anchor, members, context);
    // A negative position from a subclass skips the element.
    if (position < 0) return;
    final PsiFile file = owner.getContainingFile();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // The PSI offsets are those of the text before this action: a later place in the same file is
    // shifted by what went in before it.
    position += shiftOf(document, file, position);
    document.insertString(position, text);
    final int start = position;
    final int end = position + text.length();
    // The range marker follows the inserted text through later edits of the document.
    selectResult(file, document.createRangeMarker(start, end));
  }

  public static int shiftOf(Document document, PsiFile file, int position) {
    String before = file.getText();
    String now = document.getText();
    int common = 0;
    while (common < position && common < now.length() && before.charAt(common) == now.charAt(common)) common++;
    // This finds the first difference between the PSI text and the document. If it lies before the
    // position, the whole length difference is added. Example: PSI "abc", document "aXYbc",
    // position 2: the texts differ at 1, so the shift is 2. A difference at or after the position
    // gives 0.
    return common < position ? now.length() - before.length() : 0;
  }

  /** Called with the range of each inserted text; by default it selects nothing. */
  protected void selectResult(@NotNull PsiFile file, RangeMarker rangeMarker) {
  }
}
