// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Widens or prepares the range to reformat before the formatter runs (extension "preFormatProcessor").
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

public interface PreFormatProcessor {
  com.intellij.openapi.extensions.ExtensionPointName<PreFormatProcessor> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.preFormatProcessor");

  TextRange process(ASTNode element, TextRange range);
}
