// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Templates as plain text: starting one inserts its segments at the caret.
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

      public void addTextSegment(String text) {
        myText.append(text);
      }

      public void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
      }

      public void addVariable(Expression expression, boolean isAlwaysStopAt) {
      }

      public void addEndVariable() {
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
    editor.getCaretModel().moveToOffset(offset + template.getTemplateText().length());
  }

  public void startTemplate(Editor editor, String selectionString, Template template) {
    startTemplate(editor, template);
  }
}
