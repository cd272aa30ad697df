// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A popup window: at a point, or where it fits best beside an editor's caret.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

public interface JBPopup {
  void show(RelativePoint point);

  void showInBestPositionFor(Editor editor);
}
