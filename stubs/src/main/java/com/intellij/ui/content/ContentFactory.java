// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class ContentFactory {
  public static class SERVICE {
    private static final ContentFactory ourInstance = new ContentFactory();

    public static ContentFactory getInstance() {
      return ourInstance;
    }
  }

  public Content createContent(JComponent component, String displayName, boolean isLockable) {
    return new ContentImpl(component, displayName);
  }
}
