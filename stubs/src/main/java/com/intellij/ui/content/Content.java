// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.content;

import com.intellij.openapi.util.Key;
import javax.swing.JComponent;

public interface Content extends com.intellij.openapi.Disposable {
  ContentManager getManager();

  JComponent getComponent();

  String getDisplayName();

  void setShouldDisposeContent(boolean value);

  boolean isValid();

  boolean isSelected();

  <T> T getUserData(Key<T> key);

  <T> void putUserData(Key<T> key, T value);
}
