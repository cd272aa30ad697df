// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.MarkupModel;

import javax.swing.JComponent;

public interface Editor {
  Document getDocument();

  MarkupModel getMarkupModel();

  JComponent getComponent();

  com.intellij.openapi.project.Project getProject();

  CaretModel getCaretModel();

  default ScrollingModel getScrollingModel() {
    return new ScrollingModel() {
      public void scrollToCaret(ScrollType scrollType) {
      }
    };
  }

  /** Its selection; an editor that keeps none has an empty one. */
  default SelectionModel getSelectionModel() {
    // A new empty model each call, unlike the platform.
    return new SelectionModel(this);
  }

  /** Its settings: the platform's defaults (no camel-hump words). */
  default EditorSettings getSettings() {
    return new EditorSettings() {
      public boolean isCamelWords() {
        return false;
      }
    };
  }
}
