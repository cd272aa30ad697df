// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The file-based indexes the descriptor registers (<fileBasedIndex implementation="..."/>), built
// in memory over the files of the project's folder the first time a project asks.
package com.intellij.util.indexing;

import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import org.w3c.dom.Element;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndex();
  private List<FileBasedIndexExtension<?, ?>> myExtensions;
  private final Map<String, Map<ID<?, ?>, Map<VirtualFile, Map<?, ?>>>> myData = new HashMap<String, Map<ID<?, ?>, Map<VirtualFile, Map<?, ?>>>>();

  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }

  public interface ValueProcessor<V> {
    boolean process(VirtualFile file, V value);
  }

  public static FileBasedIndex getInstance() {
    return ourInstance;
  }

  private synchronized List<FileBasedIndexExtension<?, ?>> getExtensions() {
    if (myExtensions == null) {
      myExtensions = new ArrayList<FileBasedIndexExtension<?, ?>>();
      for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.fileBasedIndex")) {
        myExtensions.add((FileBasedIndexExtension<?, ?>)PluginDescriptor.instantiate(element.getAttribute("implementation")));
      }
    }
    return myExtensions;
  }

  private synchronized Map<VirtualFile, Map<?, ?>> getData(ID<?, ?> id, Project project) {
    String key = project.getBaseDir() == null ? "" : project.getBaseDir().getPath();
    Map<ID<?, ?>, Map<VirtualFile, Map<?, ?>>> data = myData.get(key);
    // The data is built once for each base-folder path and then kept, so later file changes are
    // never seen, unlike the platform's index, which is updated as files change.
    if (data == null) {
      myData.put(key, data = new HashMap<ID<?, ?>, Map<VirtualFile, Map<?, ?>>>());
      for (FileBasedIndexExtension<?, ?> extension : getExtensions()) {
        Map<VirtualFile, Map<?, ?>> values = new LinkedHashMap<VirtualFile, Map<?, ?>>();
        // Only files under the project's base folder are indexed here, not the library and other
        // roots that the platform also indexes.
        if (project.getBaseDir() != null) index(extension, project.getBaseDir(), values);
        data.put(extension.getName(), values);
      }
    }
    Map<VirtualFile, Map<?, ?>> values = data.get(id);
    return values != null ? values : new HashMap<VirtualFile, Map<?, ?>>();
  }

  private static void index(FileBasedIndexExtension<?, ?> extension, VirtualFile dir, Map<VirtualFile, Map<?, ?>> values) {
    for (VirtualFile file : dir.getChildren()) {
      if (file.isDirectory()) {
        index(extension, file, values);
      }
      else if (extension.getInputFilter().acceptInput(file)) {
        try {
          String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
          values.put(file, extension.getIndexer().map(new FileContentImpl(file, text)));
        }
        catch (IOException ignored) {
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <K> Collection<K> getAllKeys(ID<K, ?> id, Project project) {
    Set<K> keys = new LinkedHashSet<K>();
    for (Map<?, ?> map : getData(id, project).values()) keys.addAll((Collection<K>)map.keySet());
    return keys;
  }

  /** Gives the processor the value of the key in each file of the scope (or only inFile). */
  @SuppressWarnings("unchecked")
  public <K, V> boolean processValues(ID<K, V> id, K key, VirtualFile inFile, ValueProcessor<V> processor, GlobalSearchScope scope) {
    Project project = scope == null ? null : scope.getProject();
    if (project == null) return true;
    for (Map.Entry<VirtualFile, Map<?, ?>> entry : getData(id, project).entrySet()) {
      if (inFile != null && !inFile.equals(entry.getKey())) continue;
      if (!scope.contains(entry.getKey()) || !entry.getValue().containsKey(key)) continue;
      if (!processor.process(entry.getKey(), (V)entry.getValue().get(key))) return false;
    }
    return true;
  }
}
