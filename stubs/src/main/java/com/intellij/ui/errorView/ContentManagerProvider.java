// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.errorView;

import com.intellij.ui.content.ContentManager;

public interface ContentManagerProvider {
  ContentManager getParentContent();
}
