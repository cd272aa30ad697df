package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.ActionScriptFileType;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.json.JSONFileType;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.SingleEntryFileBasedIndexExtension;
import com.intellij.util.indexing.SingleEntryIndexer;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;

import gnu.trove.THashSet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class JSEntryIndex extends SingleEntryFileBasedIndexExtension<JSIndexEntry> {
  public static final ID<Integer, JSIndexEntry> INDEX_ID = ID.create("js.index");
  private final SingleEntryIndexer<JSIndexEntry> myIndexer = new SingleEntryIndexer<JSIndexEntry>(false) {
    protected JSIndexEntry computeValue(@NotNull FileContent inputData) {
      return JSSymbolUtil.indexFile(inputData.getPsiFile(), inputData).indexEntry;
    }
  };
  private final DataExternalizer<JSIndexEntry> myValueExternalizer = new DataExternalizer<JSIndexEntry>() {
    final private EnumeratorStringDescriptor myEnumeratorStringDescriptor = new EnumeratorStringDescriptor();

    // The externalizer instance is shared, so save and read are serialized on it together with its
    // string descriptor.
    public synchronized void save(DataOutput out, JSIndexEntry value) throws IOException {
      value.write(out, myEnumeratorStringDescriptor);
    }

    public synchronized JSIndexEntry read(DataInput in) throws IOException {
      return new JSIndexEntry(in, myEnumeratorStringDescriptor);
    }
  };
  private final int myVersion = VERSION;

  /**
   * Changing the stored format of JSIndexEntry requires raising this number so existing stored
   * data is not read with the new layout.
   */
  public static final int VERSION = 39;
  public ID<Integer, JSIndexEntry> getName() {
    return INDEX_ID;
  }

  public SingleEntryIndexer<JSIndexEntry> getIndexer() {
    return myIndexer;
  }

  public DataExternalizer<JSIndexEntry> getValueExternalizer() {
    return myValueExternalizer;
  }

  public FileBasedIndex.InputFilter getInputFilter() {
    return ourIndexedFilesFilter;
  }

  public int getVersion() {
    return VERSION;
  }
  @NotNull
  public Collection<FileType> getFileTypesWithSizeLimitNotApplicable() {
    THashSet<FileType> set = new THashSet<FileType>(Arrays.<FileType>asList(
      JavaScriptSupportLoader.JAVASCRIPT
    ));
    return set;
  }

  private static boolean couldBeIndexed(@NotNull final FileType fileType) {
    final IndexedFileTypeProvider[] providers = Extensions.getExtensions(IndexedFileTypeProvider.EP_NAME);
    for (final IndexedFileTypeProvider iftp:providers) {
      if (ArrayUtil.contains(fileType, iftp.getFileTypesToIndex())) {
        return true;
      }
    }
    return false;
  }

  public static final FileBasedIndex.InputFilter ourIndexedFilesFilter = new FileBasedIndex.InputFilter() {
    public boolean acceptInput(final VirtualFile file) {
      final FileType fileType = file.getFileType();
      // JavaScript, JSON and ActionScript are always candidates; other types only when a
      // registered provider lists them.
      if (fileType == JavaScriptSupportLoader.JAVASCRIPT ||
          fileType == JSONFileType.JSON ||
          fileType == ActionScriptFileType.INSTANCE ||
          couldBeIndexed(fileType)
         ) {
        final String name = file.getName();
        final int cacheIndex = name.indexOf(".cache.");
        // Skips names like "<hex>.cache.js": every character before ".cache." must be a hex digit,
        // and at least one must be present.
        if (cacheIndex != -1 && name.endsWith(".js")) {
          // Starting false when ".cache." is at position 0 keeps names with an empty prefix
          // indexed.
          boolean justHexDigits = cacheIndex > 0;

          for(int i = 0;i < cacheIndex && justHexDigits; ++i) {
            justHexDigits &= Character.digit(name.charAt(i),16) != -1;
          }
          if (justHexDigits) return false;
        }
        // Minified or compressed scripts by name (".min.", "-min.", "-compressed.") are excluded,
        // but only when the name ends in ".js".
        if ((name.indexOf(".min.") != -1 || name.indexOf("-min.") != -1 ||
             name.indexOf("-compressed.") != -1) && name.endsWith(".js")) return false;
        return true;
      }
      return false;
    }
  };
}
