// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a tool window, kept in a list; removing a tab asks the listeners first.
 */
public class ContentManagerImpl implements ContentManager {
  private final List<Content> myContents = new ArrayList<Content>();
  private final List<ContentManagerListener> myListeners = new ArrayList<ContentManagerListener>();
  private Content mySelected;

  public synchronized void addContent(Content content) {
    myContents.add(content);
    if (content instanceof ContentImpl) ((ContentImpl)content).setManager(this);
    for (ContentManagerListener each : new ArrayList<ContentManagerListener>(myListeners)) each.contentAdded(new ContentManagerEvent(this, content));
  }

  public boolean removeContent(Content content, boolean dispose) {
    ContentManagerEvent query = new ContentManagerEvent(this, content);
    for (ContentManagerListener each : new ArrayList<ContentManagerListener>(myListeners)) each.contentRemoveQuery(query);
    if (query.isConsumed()) return false;
    synchronized (this) {
      if (!myContents.remove(content)) return false;
      if (mySelected == content) mySelected = null;
    }
    for (ContentManagerListener each : new ArrayList<ContentManagerListener>(myListeners)) each.contentRemoved(new ContentManagerEvent(this, content));
    if (dispose) com.intellij.openapi.util.Disposer.dispose(content);
    return true;
  }

  public synchronized Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  public synchronized void setSelectedContent(Content content) {
    mySelected = content;
  }

  /**
   * The focus flags are ignored here, while the platform can also request focus for the selected
   * tab.
   */
  public void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus, boolean implicit) {
    setSelectedContent(content);
  }

  public synchronized Content getSelectedContent() {
    return mySelected;
  }

  public synchronized void addContentManagerListener(ContentManagerListener listener) {
    myListeners.add(listener);
  }

  public synchronized void removeContentManagerListener(ContentManagerListener listener) {
    myListeners.remove(listener);
  }

  /**
   * This stub always returns false, unlike the platform, where it reports whether the manager has
   * been disposed.
   */
  public boolean isDisposed() {
    return false;
  }
}
