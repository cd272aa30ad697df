/*
 * Builds a content-based index from each string key to a set of strings, taken from the IndexEntry
 * that JSSymbolUtil.indexFile produces for a file's PSI and content. The framework runs the
 * indexer only on files passing the filter shared with JSEntryIndex. Each value set is stored as a
 * count followed by its strings.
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

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSSubclassIndex extends FileBasedIndexExtension<String, Set<String>> {
  public static final ID<String, Set<String>> INDEX_ID = ID.create("js.subclass.index");
  private final DataIndexer<String, Set<String>, FileContent> myIndexer = new DataIndexer<String, Set<String>, FileContent>() {
    @Override
    @NotNull
    public  Map<String, Set<String>> map(final FileContent inputData) {
      // The map comes straight from the entry, so its keys and sets are whatever indexFile
      // collected for this file.
      final IndexEntry indexEntry = JSSymbolUtil.indexFile(inputData.getPsiFile(), inputData);

      return indexEntry.subclassesMap;
    }
  };

  /**
   * Raising this number makes the framework drop and rebuild stored data, so it must change
   * whenever the mapping or the value layout changes.
   */
  private final int myVersion = 40;
  private KeyDescriptor<String> myKeyDescriptor = new EnumeratorStringDescriptor();

  @Override
  public ID<String, Set<String>> getName() {
    return INDEX_ID;
  }

  @Override
  public DataIndexer<String, Set<String>, FileContent> getIndexer() {
    return myIndexer;
  }

  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return myKeyDescriptor;
  }

  @Override
  public DataExternalizer<Set<String>> getValueExternalizer() {
    return new DataExternalizer<Set<String>>() {
      private final EnumeratorStringDescriptor myStringEnumerator = new EnumeratorStringDescriptor();

      // The count goes first so read knows how many strings follow; synchronized because one
      // enumerator instance serves every call on this externalizer.
      public synchronized void save(final DataOutput out, final Set<String> value) throws IOException {
        out.writeInt(value.size());
        for(String s:value) {
          myStringEnumerator.save(out, s);
        }
      }

      public synchronized Set<String> read(final DataInput in) throws IOException {
        final THashSet<String> set = new THashSet<String>();
        int size = in.readInt();

        // A stored count of zero, or below zero, gives an empty set.
        while(size-- > 0) {
          set.add(myStringEnumerator.read(in));
        }
        return set;
      }
    };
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
    // JavaScript files are exempt from the indexing size limit; a new set is built on each call.
    return new THashSet<FileType>(Arrays.asList(JavaScriptSupportLoader.JAVASCRIPT));
  }
}
