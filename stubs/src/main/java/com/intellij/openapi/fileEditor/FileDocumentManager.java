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
}
