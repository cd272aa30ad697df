/*
 * Defines a file-based index that maps each string reported by a language-specific
 * CssIndexProvider to the list of its entries in a file, each entry holding an offset, a kind and
 * the text. Providers come from the extension point when the index is built and are keyed by
 * language. The input filter accepts only files whose language has a provider, and the indexer
 * hands the file text to that provider and groups its callbacks by string. Values are written as a
 * short count followed, for each entry, by its offset, its type byte and a UTF string.
 */
package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.containers.HashMap;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.FileContentImpl;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CssIndex extends FileBasedIndexExtension<String, List<CssIndex.Entry>> {
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.index.CssIdClassIndex");
  public static final ID<String, List<Entry>> CSS_INDEX = ID.create("CssIndex");
  private final EnumeratorStringDescriptor myKeyDescriptor = new EnumeratorStringDescriptor();
  /**
   * Filled only by the constructor; the indexer and the input filter both read it to find the
   * provider for a file's language.
   */
  private final Map<Language, CssIndexProvider> myProviders = new HashMap<Language, CssIndexProvider>();

  private final FileBasedIndex.InputFilter myInputFilter = new FileBasedIndex.InputFilter() {
    public boolean acceptInput(final VirtualFile file) {
      final FileType fileType = file.getFileType();
      if (fileType instanceof LanguageFileType) {
        return myProviders.containsKey(((LanguageFileType)fileType).getLanguage());
      }
      return false;
    }
  };

  private final DataExternalizer<List<Entry>> myValueExternalizer = new DataExternalizer<List<Entry>>() {
    public void save(final DataOutput out, final List<Entry> values) throws IOException {
      // read takes the count back as a signed short, so the round trip holds for at most 32767
      // entries per key in a file.
      out.writeShort((short)values.size());
      for (Entry e: values) {
        out.writeInt(e.offset);
        out.writeByte(e.type);
        // writeUTF takes at most 65535 encoded bytes, which bounds the length of a stored value.
        out.writeUTF(e.value);
      }
    }

    private Entry readEntry(@NotNull final DataInput input) throws IOException {
      return new Entry(input.readInt(), input.readByte(), input.readUTF());
    }

    public List<Entry> read(final DataInput in) throws IOException {
      int count = in.readShort();
      // A single entry comes back as an immutable singleton list, so callers must not add to read
      // lists; a count of zero gives an empty list.
      if (count == 1) { // single-entry sub-case
        return Collections.singletonList(readEntry(in));
      }
      ArrayList<Entry> result = new ArrayList<Entry>();
      for(int i = 0; i < count; ++i) {
        result.add(readEntry(in));
      }
      return result;
    }
  };

  /**
   * Entry kinds are the byte constants below; the go-to-symbol contributor uses only ID and CLASS.
   */
  public static class Entry {
    public static final byte ID = 0;
    public static final byte CLASS = 1;
    public static final byte COLOR_VALUE = 2;
    public static final byte COLOR_VALUE_RGB = 3;

    public final byte type;
    public final String value;
    public final int offset;

    Entry(final int offset, byte type, final String value) {
      this.offset = offset;
      this.type = type;
      this.value = value;
    }

    /**
     * Two entries are equal only when offset, type and text all match, so the same string at two
     * offsets stays two entries.
     */
    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final Entry entry = (Entry)o;

      if (offset != entry.offset) return false;
      if (type != entry.type) return false;
      if (value != null ? !value.equals(entry.value) : entry.value != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same three fields that equals compares, keeping equal entries in the same
      // hash bucket.
      int result = type;
      result = 31 * result + (value != null ? value.hashCode() : 0);
      result = 31 * result + offset;
      return result;
    }
  }

  /**
   * Providers are read once here, so any provider registered later is not used by this instance.
   */
  public CssIndex() {
    CssIndexProvider[] providers = Extensions.getExtensions(CssIndexProvider.EXTENSION_POINT_NAME);
    for (CssIndexProvider provider : providers) {
      registerProvider(provider);
    }
  }


  /**
   * Gives every key across the project, whatever the entry type.
   */
  static Collection<String> getAllClassesAndIds(final Project project) {
    return FileBasedIndex.getInstance().getAllKeys(CSS_INDEX, project);
  }


  private void registerProvider(@NotNull CssIndexProvider provider) {
    for (Language language : provider.getSupportedLanguages()) {
      // A second provider for a language is logged as an error but still replaces the first, so
      // the last one registered wins.
      if (myProviders.containsKey(language)) {
        LOG.error("CssIndexProvider for language: " + language.getID() + " was already registered!");
      }
      myProviders.put(language, provider);
    }
  }

  public ID<String, List<Entry>> getName() {
    return CSS_INDEX;
  }

  public DataIndexer<String, List<Entry>, FileContent> getIndexer() {
    return new DataIndexer<String, List<Entry>, FileContent>() {
      @NotNull
      public Map<String, List<Entry>> map(final FileContent inputData) {
        // The factory map creates an empty list the first time a key is read, so the callback can
        // append without a check; a provider reporting "main" at offsets 10 and 40 yields key
        // "main" with two entries.
        final Map<String, List<Entry>> result = new FactoryMap<String, List<Entry>>() {
          protected List<Entry> create(final String key) {
            return new ArrayList<Entry>();
          }
        };
        // Files that are not NewVirtualFile instances are stored with no keys.
        if (!(inputData.getFile() instanceof NewVirtualFile)) return result;
        Language language = ((LanguageFileType) inputData.getFileType()).getLanguage();
        CssIndexProvider idIndexProvider = myProviders.get(language);
        // When the substituted language has no provider, the provider for the file's original type
        // is tried instead.
        if (idIndexProvider == null) {
          idIndexProvider = myProviders.get(((LanguageFileType) ((FileContentImpl) inputData).getFileTypeWithoutSubstitution()).getLanguage());
        }
        idIndexProvider.indexValues(language, inputData.getContentAsText(), new CssIndexProvider.CssIndexCallback() {
          public void index(final int offset, final byte type, final @NotNull String s) {
            result.get(s).add(new Entry(offset, type, s));
          }
        });
        return result;
      }
    };
  }

  public KeyDescriptor<String> getKeyDescriptor() {
    return myKeyDescriptor;
  }

  public DataExternalizer<List<Entry>> getValueExternalizer() {
    return myValueExternalizer;
  }

  public FileBasedIndex.InputFilter getInputFilter() {
    return myInputFilter;
  }

  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * Must be raised whenever the entry layout or the externalizer format changes, so that stored
   * data is rebuilt.
   */
  public int getVersion() {
    return 1;
  }
}
