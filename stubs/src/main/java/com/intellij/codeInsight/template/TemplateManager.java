// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Templates as plain text: starting one inserts its segments at the caret, each variable as the
// quick result of its expression, and leaves the caret at the first variable that stops there (its
// text selected), else at the end variable, else after the text.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class TemplateManager {
  public static TemplateManager getInstance(Project project) {
    return new TemplateManager();
  }

  public Template createTemplate(String key, String group) {
    return new Template() {
      private final StringBuilder myText = new StringBuilder();
      private final java.util.List<int[]> myStops = new java.util.ArrayList<int[]>();
      private int myEnd = -1;

      public void addTextSegment(String text) {
        myText.append(text);
      }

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
      }

      public String getTemplateText() {
        return myText.toString();
      }
    };
  }

  public void startTemplate(Editor editor, Template template) {
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, template.getTemplateText());
    int[] range = template.getStartRange();
    editor.getCaretModel().moveToOffset(offset + range[0]);
    if (range[1] > range[0]) editor.getSelectionModel().setSelection(offset + range[0], offset + range[1]);
  }

  public void startTemplate(Editor editor, String selectionString, Template template) {
    startTemplate(editor, template);
  }
}
