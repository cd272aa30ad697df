package com.jetbrains.objc.psi.impl.symbols;

import com.intellij.openapi.util.Key;

/**
 * How the project's global symbols are searched when a single file stands for the project (a
 * file put under FileSymbolTable.SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES).
 */
public class OCFileGlobalSymbolsCache {
  /**
   * A user-data key; the mode matters only for a file that also carries
   * SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES.
   */
  public static final Key<IndexMode> INDEX_MODE = Key.create("OC_FILE_GLOBAL_SYMBOLS_INDEX_MODE");

  public enum IndexMode {
    /**
     * The file and what it includes, then the project's symbols.
     */
    IncludePch,
    /**
     * The file and what it includes only.
     */
    ExcludePch
  }

  /**
   * Holds only the key and its enum; never instantiated.
   */
  private OCFileGlobalSymbolsCache() {
  }
}
