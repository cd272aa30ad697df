// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;

public class FormatterUtil {
  public static boolean containsWhiteSpacesOnly(ASTNode node) {
    return node.getText().trim().isEmpty();
  }
}
