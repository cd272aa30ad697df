// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Templates as plain text: starting one inserts its segments at the caret, each variable as the
// quick result of its expression, and leaves the caret at the first variable that stops there (its
// text selected), else at the end variable, else after the text. A template to reformat is laid out
// by the file's formatter once inserted, the caret and selection staying by the same characters.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

public class TemplateManager {
  /**
   * A new manager on every call in this stub; the platform keeps one per project.
   */
  public static TemplateManager getInstance(Project project) {
    return new TemplateManager();
  }

  public Template createTemplate(String key, String group) {
    return new Template() {
      private final StringBuilder myText = new StringBuilder();
      private final java.util.List<int[]> myStops = new java.util.ArrayList<int[]>();
      private int myEnd = -1;
      private boolean myToReformat;

      public void addTextSegment(String text) {
        myText.append(text);
      }

      // The name and default value are ignored here; unlike the platform, occurrences of one name
      // are not linked.
      public void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
        addVariable(expression, isAlwaysStopAt);
      }

      public void addVariable(Expression expression, boolean isAlwaysStopAt) {
        Result result = expression.calculateQuickResult(null);
        int start = myText.length();
        if (result != null) myText.append(result);
        if (isAlwaysStopAt) myStops.add(new int[]{start, myText.length()});
      }

      public void addEndVariable() {
        myEnd = myText.length();
      }

      public int[] getStartRange() {
        if (!myStops.isEmpty()) return myStops.get(0);
        int end = myEnd < 0 ? myText.length() : myEnd;
        return new int[]{end, end};
      }

      public void setToReformat(boolean toReformat) {
        myToReformat = toReformat;
      }

      public boolean isToReformat() {
        return myToReformat;
      }

      public String getTemplateText() {
        return myText.toString();
      }
    };
  }

  public void startTemplate(Editor editor, Template template) {
    int offset = editor.getCaretModel().getOffset();
    Document document = editor.getDocument();
    document.insertString(offset, template.getTemplateText());
    int[] range = template.getStartRange();
    int start = offset + range[0], end = offset + range[1];
    PsiFile file = editor.getProject() == null ? null : PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(document);
    if (template.isToReformat() && file != null) {
      // an empty stop holds a letter while the formatter works, so that the space around it stays
      boolean empty = start == end;
      if (empty) document.insertString(start, "x");
      String text = document.getText();
      int[] marks = {nonWhite(text, offset, start), nonWhite(text, offset, empty ? start + 1 : end)};
      PsiDocumentManager.getInstance(editor.getProject()).commitDocument(document);
      CodeStyleManager.getInstance(editor.getProject()).reformatRange(file, offset, offset + template.getTemplateText().length() + (empty ? 1 : 0), true);
      text = document.getText();
      // the stop from the character after its start to the one before its end
      start = skipWhite(text, position(text, offset, marks[0]));
      end = Math.max(start, position(text, offset, marks[1]));
      if (empty) {
        document.replaceString(start, end, "");
        end = start;
        PsiDocumentManager.getInstance(editor.getProject()).commitDocument(document);
      }
    }
    editor.getCaretModel().moveToOffset(start);
    if (end > start) editor.getSelectionModel().setSelection(start, end);
  }

  private static int nonWhite(String text, int from, int to) {
    int count = 0;
    for (int i = from; i < to; i++) if (!Character.isWhitespace(text.charAt(i))) count++;
    return count;
  }

  /** The offset after the count of characters other than white space from the offset on. */
  private static int position(String text, int from, int count) {
    int i = from;
    for (; count > 0 && i < text.length(); i++) if (!Character.isWhitespace(text.charAt(i))) count--;
    return i;
  }

  private static int skipWhite(String text, int from) {
    while (from < text.length() && Character.isWhitespace(text.charAt(from))) from++;
    return from;
  }

  /**
   * The selection string is ignored in this stub; the platform puts it in for $SELECTION$.
   */
  public void startTemplate(Editor editor, String selectionString, Template template) {
    startTemplate(editor, template);
  }
}
