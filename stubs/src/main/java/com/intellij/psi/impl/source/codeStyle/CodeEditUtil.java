// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;

public class CodeEditUtil {
  /**
   * Adds the child before the anchor, or at the end when there is none.
   */
  public static void addChild(ASTNode parent, ASTNode child, ASTNode anchorBefore) {
    parent.addChild(child, anchorBefore);
  }

  public static void removeChild(ASTNode parent, ASTNode child) {
    parent.removeChild(child);
  }
}
