// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An editor without a window over a document of a project, with one caret.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditorImpl implements Editor {
  private final Document myDocument;
  private final Project myProject;
  private final JComponent myComponent = new JPanel();
  private int myOffset;
  private final CaretModel myCaretModel = new CaretModel() {
    public int getOffset() {
      return myOffset;
    }

    public void moveToOffset(int offset) {
      myOffset = Math.max(0, Math.min(offset, myDocument.getText().length()));
    }
  };

  public EditorImpl(Document document, Project project) {
    myDocument = document;
    myProject = project;
  }

  public Document getDocument() {
    return myDocument;
  }

  public MarkupModel getMarkupModel() {
    return null;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public Project getProject() {
    return myProject;
  }

  public CaretModel getCaretModel() {
    return myCaretModel;
  }

  private final com.intellij.openapi.editor.SelectionModel mySelectionModel = new com.intellij.openapi.editor.SelectionModel(this);

  public com.intellij.openapi.editor.SelectionModel getSelectionModel() {
    return mySelectionModel;
  }
}
