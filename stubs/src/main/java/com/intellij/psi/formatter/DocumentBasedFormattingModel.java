// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A formatting model that changes the whitespace in the file's document.
package com.intellij.psi.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.formatting.FormattingModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

/**
 * Formats by writing whitespace straight into the file's document, found through
 * PsiDocumentManager; the settings and file type given to the constructor are ignored.
 */
public class DocumentBasedFormattingModel implements FormattingModel {
  private final Block myRootBlock;
  private final Document myDocument;

  public DocumentBasedFormattingModel(Block rootBlock, Project project, CodeStyleSettings settings, FileType fileType, PsiFile file) {
    myRootBlock = rootBlock;
    myDocument = PsiDocumentManager.getInstance(project).getDocument(file);
  }

  public Document getDocument() {
    return myDocument;
  }

  public Block getRootBlock() {
    return myRootBlock;
  }

  public FormattingDocumentModel getDocumentModel() {
    return new FormattingDocumentModel() {
      public Document getDocument() {
        return myDocument;
      }
    };
  }

  public TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace) {
    myDocument.replaceString(textRange.getStartOffset(), textRange.getEndOffset(), whiteSpace);
    return new TextRange(textRange.getStartOffset(), textRange.getStartOffset() + whiteSpace.length());
  }

  public TextRange shiftIndentInsideRange(TextRange range, int indent) {
    return range;
  }

  /**
   * Empty here, while the platform's model commits the document to the PSI at this point.
   */
  public void commitChanges() {
  }
}
