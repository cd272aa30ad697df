// Stand-in for the IDE platform's class of this name: only the members this project calls.
// One document per PSI file, holding the file's text; edits to it are what commands change.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private static final Map<PsiFile, Document> ourDocuments = new WeakHashMap<PsiFile, Document>();
  private static final Map<Document, PsiFile> ourFiles = new WeakHashMap<Document, PsiFile>();

  public static PsiDocumentManager getInstance(Project project) {
    return new PsiDocumentManager();
  }

  public Document getDocument(PsiFile file) {
    synchronized (ourDocuments) {
      Document document = ourDocuments.get(file);
      if (document == null) {
        ourDocuments.put(file, document = new DocumentImpl(file.getText()));
        ourFiles.put(document, file);
        ourSyncedTexts.put(document, document.getText());
      }
      return document;
    }
  }

  /**
   * Does nothing here, unlike the platform, which commits every uncommitted document.
   */
  public void commitAllDocuments() {
  }

  /** Brings the file's PSI up to the document's own edits: the file is parsed again from the document's text. */
  public void commitDocument(Document document) {
    PsiFile file = getPsiFile(document);
    if (file instanceof com.intellij.psi.impl.source.PsiFileImpl && !file.getText().equals(document.getText())) {
      ((com.intellij.psi.impl.source.PsiFileImpl)file).reparse(document.getText());
    }
    if (file != null) {
      synchronized (ourDocuments) {
        ourSyncedTexts.put(document, document.getText());
      }
    }
  }

  public PsiFile getPsiFile(Document document) {
    synchronized (ourDocuments) {
      return ourFiles.get(document);
    }
  }

  /** The file's document when one was made for it, else null. */
  public Document getCachedDocument(PsiFile file) {
    synchronized (ourDocuments) {
      return ourDocuments.get(file);
    }
  }

  /** Brings the document up to the PSI edits made on its file. */
  public void doPostponedOperationsAndUnblockDocument(com.intellij.openapi.editor.Document document) {
    PsiFile file;
    synchronized (ourDocuments) {
      file = ourFiles.get(document);
    }
    if (file != null && !file.getText().equals(document.getText())) document.setText(file.getText());
    if (file != null) {
      synchronized (ourDocuments) {
        ourSyncedTexts.put(document, document.getText());
      }
    }
  }

  private static final Map<Document, String> ourSyncedTexts = new WeakHashMap<Document, String>();

  /** Whether the document has no edits of its own since it last took its file's PSI text. */
  public boolean isInSyncWithPsi(Document document) {
    synchronized (ourDocuments) {
      return document.getText().equals(ourSyncedTexts.get(document));
    }
  }

  /**
   * Brings every document up to the PSI edits made on its file (as at the end of a command); one
   * with edits of its own keeps them.
   */
  public static void doPostponedOperationsForAllDocuments() {
    java.util.List<Document> documents;
    synchronized (ourDocuments) {
      documents = new java.util.ArrayList<Document>(ourFiles.keySet());
    }
    for (Document document : documents) {
      if (new PsiDocumentManager().isInSyncWithPsi(document)) new PsiDocumentManager().doPostponedOperationsAndUnblockDocument(document);
    }
  }
}
