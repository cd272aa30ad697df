// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A message shown over a component; here a tool-tip-like window that closes when disposed.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

public interface Balloon extends Disposable {
  enum Position { below, above, atLeft, atRight }

  void show(RelativePoint target, Position position);
}
