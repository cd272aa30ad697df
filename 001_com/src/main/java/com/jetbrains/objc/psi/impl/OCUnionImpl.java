package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCUnion;
import com.jetbrains.objc.symbols.OCSymbolKind;
import org.jetbrains.annotations.NotNull;

/**
 * A union definition: "union Value { int i; double d; }".
 */
public class OCUnionImpl extends OCStructLikeImpl implements OCUnion {
  public OCUnionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The kind is all that sets a union apart from the struct handling it inherits.
   */
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.UNION;
  }
}
