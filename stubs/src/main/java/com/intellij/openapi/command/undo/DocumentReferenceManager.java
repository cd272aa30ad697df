// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.vfs.VirtualFile;

public class DocumentReferenceManager {
  private static final DocumentReferenceManager ourInstance = new DocumentReferenceManager();

  public static DocumentReferenceManager getInstance() {
    return ourInstance;
  }

  public DocumentReference create(final VirtualFile file) {
    // Unlike the platform, each call gives a new, distinct reference.
    return new DocumentReference() {
      public String toString() {
        return file.getPath();
      }
    };
  }
}
