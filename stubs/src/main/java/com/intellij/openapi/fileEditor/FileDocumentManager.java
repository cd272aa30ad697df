// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileEditor;

/**
 * Documents here write through to their files, so there is nothing unsaved to write.
 */
public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();

  public static FileDocumentManager getInstance() {
    return ourInstance;
  }

  public void saveAllDocuments() {
  }

  private final java.util.Map<com.intellij.openapi.vfs.VirtualFile, com.intellij.openapi.editor.Document> myDocuments =
    new java.util.WeakHashMap<com.intellij.openapi.vfs.VirtualFile, com.intellij.openapi.editor.Document>();

  /** The file's one document, holding its text; null when the file cannot be read. */
  public synchronized com.intellij.openapi.editor.Document getDocument(com.intellij.openapi.vfs.VirtualFile file) {
    com.intellij.openapi.editor.Document document = myDocuments.get(file);
    if (document == null) {
      try {
        // The text is always decoded as UTF-8 here, where the platform uses the file's charset.
        document = new com.intellij.openapi.editor.impl.DocumentImpl(new String(file.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8));
      }
      catch (java.io.IOException e) {
        return null;
      }
      myDocuments.put(file, document);
    }
    return document;
  }
}
