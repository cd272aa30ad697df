/*
 * Builds a content-based index from each string key to a single string, taken from the
 * inheritanceMap of the IndexEntry that JSSymbolUtil.indexFile produces for a file. It uses the
 * same input filter from JSEntryIndex, the same version number and the same size-limit exemption
 * as JSSubclassIndex. Each value is one string, so no count is written.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class JSSuperClassIndex extends FileBasedIndexExtension<String, String> {
  public static final ID<String, String> INDEX_ID = ID.create("js.inheritance.index");
  private final DataIndexer<String, String, FileContent> myIndexer = new DataIndexer<String, String, FileContent>() {
    @Override
    @NotNull
    public Map<String, String> map(final FileContent inputData) {
      // This calls indexFile separately from the subclass index and keeps only the inheritance map
      // of the entry.
      final IndexEntry indexEntry = JSSymbolUtil.indexFile(inputData.getPsiFile(), inputData);

      return indexEntry.inheritanceMap;
    }
  };

  /**
   * Bump this when the inheritance mapping or the value encoding changes, so that stale stored
   * data is rebuilt.
   */
  private final int myVersion = 40;
  private KeyDescriptor<String> myKeyDescriptor = new EnumeratorStringDescriptor();

  @Override
  public ID<String, String> getName() {
    return INDEX_ID;
  }

  @Override
  public DataIndexer<String, String, FileContent> getIndexer() {
    return myIndexer;
  }

  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return myKeyDescriptor;
  }

  @Override
  public DataExternalizer<String> getValueExternalizer() {
    // A single string value needs no length prefix, so the plain enumerator descriptor serves as
    // the externalizer.
    return new EnumeratorStringDescriptor();
  }


  public FileBasedIndex.InputFilter getInputFilter() {
    return JSEntryIndex.ourIndexedFilesFilter;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  public int getVersion() {
    return myVersion;
  }

  @NotNull
  public Collection<FileType> getFileTypesWithSizeLimitNotApplicable() {
    return new THashSet<FileType>(Arrays.asList(JavaScriptSupportLoader.JAVASCRIPT));
  }
}
