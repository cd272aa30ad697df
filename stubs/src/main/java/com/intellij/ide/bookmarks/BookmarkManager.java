// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.bookmarks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

public class BookmarkManager {
  private static final Map<Project, BookmarkManager> ourManagers = new HashMap<Project, BookmarkManager>();
  private final Map<VirtualFile, Bookmark> myFileBookmarks = new HashMap<VirtualFile, Bookmark>();

  public static synchronized BookmarkManager getInstance(Project project) {
    BookmarkManager manager = ourManagers.get(project);
    if (manager == null) ourManagers.put(project, manager = new BookmarkManager());
    return manager;
  }

  /**
   * Always null here, as nothing fills the map, unlike the IDE.
   */
  public Bookmark findFileBookmark(VirtualFile file) {
    return myFileBookmarks.get(file);
  }
}
