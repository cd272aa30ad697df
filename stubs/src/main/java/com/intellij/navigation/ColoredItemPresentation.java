// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.navigation;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface ColoredItemPresentation extends ItemPresentation {
  TextAttributesKey getTextAttributesKey();
}
