// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;

/**
 * A tab: its component, its title and its user data.
 */
public class ContentImpl extends UserDataHolderBase implements Content {
  private final JComponent myComponent;
  private final String myDisplayName;
  private ContentManager myManager;
  private boolean myShouldDisposeContent = true;

  public ContentImpl(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  void setManager(ContentManager manager) {
    myManager = manager;
  }

  public ContentManager getManager() {
    return myManager;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public void setShouldDisposeContent(boolean value) {
    myShouldDisposeContent = value;
  }

  public boolean isValid() {
    return myManager != null && java.util.Arrays.asList(myManager.getContents()).contains(this);
  }

  public boolean isSelected() {
    return myManager instanceof ContentManagerImpl && ((ContentManagerImpl)myManager).getSelectedContent() == this;
  }

  /**
   * Does nothing here; the platform also disposes a Disposable component unless
   * setShouldDisposeContent(false) was called.
   */
  public void dispose() {
  }
}
