/*
 * Hands the indexer the URL of every predefined JavaScript library file, so their declarations
 * land in the same indexes as the project's files; the set keeps each URL once, in the provider's
 * order.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.IndexedRootsProvider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The predefined JavaScript library files, indexed with the project's files.
 */
public class JSIndexedRootProvider implements IndexedRootsProvider {
  public Set<String> getRootsToIndex() {
    Set<String> roots = new LinkedHashSet<String>();
    for (VirtualFile file : JSPredefinedLibraryProvider.getAllPredefinedLibraryFiles()) roots.add(file.getUrl());
    return roots;
  }
}
