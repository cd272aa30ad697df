// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A Swing text field kept in step with a Document.
package com.intellij.ui;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentAdapter;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Unlike the platform's field, which is a real editor, this stub shows a plain Swing text field,
 * ignores the file type and one-line mode (so no language highlighting), and getEditor gives a
 * light wrapper at once, where the platform's field gives null until its editor is made.
 */
public class EditorTextField extends JPanel {
  private final Document myDocument;
  private final Project myProject;
  private final JTextField myField = new JTextField();
  private final Color myForeground = myField.getForeground();
  private final List<RangeHighlighter> myHighlighters = new ArrayList<RangeHighlighter>();
  private boolean mySyncing;

  public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer, boolean oneLineMode) {
    super(new BorderLayout());
    myDocument = document;
    myProject = project;
    myField.setEditable(!isViewer);
    myField.setText(document.getText());
    add(myField, BorderLayout.CENTER);
    myField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        toDocument();
      }

      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        toDocument();
      }

      public void changedUpdate(javax.swing.event.DocumentEvent e) {
      }
    });
    document.addDocumentListener(new DocumentAdapter() {
      @Override
      public void documentChanged(DocumentEvent event) {
        if (mySyncing) return;
        mySyncing = true;
        try {
          myField.setText(myDocument.getText());
        }
        finally {
          mySyncing = false;
        }
      }
    });
  }

  private void toDocument() {
    if (mySyncing) return;
    mySyncing = true;
    try {
      myDocument.setText(myField.getText());
    }
    finally {
      mySyncing = false;
    }
  }

  public Document getDocument() {
    return myDocument;
  }

  public String getText() {
    return myDocument.getText();
  }

  public void setText(String text) {
    myDocument.setText(text);
  }

  /**
   * The platform's field shows this text inside the empty field; the stub only sets it as the
   * tooltip.
   */
  public void setPlaceholder(String text) {
    myField.setToolTipText(text);
  }

  /**
   * The field seen as an editor: highlighters colour the whole field with their foreground.
   */
  public Editor getEditor() {
    return new Editor() {
      public Project getProject() {
        return myProject;
      }

      public Document getDocument() {
        return myDocument;
      }

      public MarkupModel getMarkupModel() {
        return new MarkupModel() {
          public RangeHighlighter addRangeHighlighter(final int startOffset, final int endOffset, final int layer,
                                                      final TextAttributes attributes, HighlighterTargetArea targetArea) {
            RangeHighlighter result = new RangeHighlighter() {
            };
            myHighlighters.add(result);
            if (attributes != null && attributes.getForegroundColor() != null) myField.setForeground(attributes.getForegroundColor());
            return result;
          }

          public void removeAllHighlighters() {
            myHighlighters.clear();
            myField.setForeground(myForeground);
          }
        };
      }

      public JComponent getComponent() {
        return myField;
      }

      public CaretModel getCaretModel() {
        return new CaretModel() {
          public int getOffset() {
            return myField.getCaretPosition();
          }

          public void moveToOffset(int offset) {
            myField.setCaretPosition(offset);
          }
        };
      }
    };
  }
}
