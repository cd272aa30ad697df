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

public class EditorImpl implements com.intellij.openapi.editor.ex.EditorEx {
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
    // No markup model: callers get null, where a platform editor has one.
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

  /** The tokens of the document's text as the syntax highlighter of its file's language lexes them. */
  public com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    // Each iterator lexes the document again from its start and skips tokens ending at or before
    // the offset; with no file, factory or lexer it is at its end at once.
    return new com.intellij.openapi.editor.highlighter.EditorHighlighter() {
      public com.intellij.openapi.editor.highlighter.HighlighterIterator createIterator(int startOffset) {
        com.intellij.psi.PsiFile file = com.intellij.psi.PsiDocumentManager.getInstance(myProject).getPsiFile(myDocument);
        com.intellij.openapi.fileTypes.SyntaxHighlighterFactory factory =
          file == null ? null : com.intellij.openapi.fileTypes.SyntaxHighlighterFactory.LANGUAGE_FACTORY.forLanguage(file.getLanguage());
        com.intellij.openapi.fileTypes.SyntaxHighlighter highlighter = factory == null ? null : factory.getSyntaxHighlighter(myProject, file.getVirtualFile());
        final com.intellij.lexer.Lexer lexer = highlighter == null ? null : highlighter.getHighlightingLexer();
        if (lexer != null) {
          lexer.start(myDocument.getCharsSequence(), 0, myDocument.getTextLength(), 0);
          while (lexer.getTokenType() != null && lexer.getTokenEnd() <= startOffset) lexer.advance();
        }
        return new com.intellij.openapi.editor.highlighter.HighlighterIterator() {
          public int getStart() {
            return lexer.getTokenStart();
          }

          public int getEnd() {
            return lexer.getTokenEnd();
          }

          public com.intellij.psi.tree.IElementType getTokenType() {
            return lexer.getTokenType();
          }

          public void advance() {
            lexer.advance();
          }

          public boolean atEnd() {
            return lexer == null || lexer.getTokenType() == null;
          }
        };
      }
    };
  }
}
