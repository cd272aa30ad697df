// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.markup;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public abstract Icon getIcon();
}
