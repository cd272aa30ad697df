package com.intellij.lang.javascript.index;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;

/**
 * Names more file types whose JavaScript the index reads.
 */
public interface IndexedFileTypeProvider {
  /**
   * Extensions register under this name; each one adds file types to index.
   */
  ExtensionPointName<IndexedFileTypeProvider> EP_NAME = ExtensionPointName.create("JavaScript.indexedFileTypeProvider");

  FileType[] getFileTypesToIndex();
}
