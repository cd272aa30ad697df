package com.intellij.psi.css.impl;

import org.jetbrains.annotations.NonNls;

/**
 * The plain element types of CssElementTypes.
 */
final class CssElementTypeImpl extends CssElementType {
  /**
   * Adds nothing to CssElementType; only this package can create these types.
   */
  CssElementTypeImpl(@NonNls String debugName) {
    super(debugName);
  }
}
