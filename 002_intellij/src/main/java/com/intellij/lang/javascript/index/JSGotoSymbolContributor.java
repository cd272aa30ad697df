/*
 * Feeds go to symbol from JSEntryIndex. Both lookups go through one shared walk over every indexed
 * file entry in project scope and act on each declared item. Names are collected once each. Asking
 * for a name repeats the full walk and keeps only the items with exactly that name, each turned
 * into a navigation item for its file.
 */
package com.intellij.lang.javascript.index;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Go to symbol over the JavaScript declarations of the project's files, read from JSEntryIndex.
 */
public class JSGotoSymbolContributor implements ChooseByNameContributor {
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    // A linked set, so a name declared in several files or namespaces is listed once, in the order
    // first met.
    final Set<String> names = new LinkedHashSet<String>();
    processEntries(project, new EntryProcessor() {
      public void process(VirtualFile file, JSNamedElementIndexItem item) {
        names.add(item.getName());
      }
    });
    return names.toArray(new String[names.size()]);
  }

  public NavigationItem[] getItemsByName(final String name, String pattern, final Project project, boolean includeNonProjectItems) {
    final List<NavigationItem> result = new ArrayList<NavigationItem>();
    processEntries(project, new EntryProcessor() {
      public void process(VirtualFile file, JSNamedElementIndexItem item) {
        // The match is exact and case-sensitive; each match keeps its own file, so same-named
        // declarations stay apart.
        if (name.equals(item.getName())) result.add(item.toNavigationItem(project, file));
      }
    });
    return result.toArray(new NavigationItem[result.size()]);
  }

  private interface EntryProcessor {
    void process(VirtualFile file, JSNamedElementIndexItem item);
  }

  private static void processEntries(Project project, final EntryProcessor processor) {
    FileBasedIndex index = FileBasedIndex.getInstance();
    for (Integer key : index.getAllKeys(JSEntryIndex.INDEX_ID, project)) {
      index.processValues(JSEntryIndex.INDEX_ID, key, null, new FileBasedIndex.ValueProcessor<JSIndexEntry>() {
        public boolean process(VirtualFile file, JSIndexEntry entry) {
          for (JSNamedElementIndexItem item : entry.getItems()) processor.process(file, item);
          // Returning true keeps the index handing over further values.
          return true;
        }
      }, GlobalSearchScope.projectScope(project));
    }
  }
}
