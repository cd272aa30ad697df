package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The designator of a designated initializer: .field or [index]. */
public interface OCQualifiedDesignator extends OCElement {
  /** The index of "[2]" or the first of "[2 ... 5]"; null for a field designator. */
  @Nullable OCExpression getArrayStartIndexer();

  /**
   * The last index of a range such as "[2 ... 5]"; null for "[2]" and for a field designator.
   */
  @Nullable OCExpression getArrayStopIndexer();

  /** The type of what the designator selects in: the struct or array being initialized. */
  @Nullable com.jetbrains.objc.psi.types.OCType getParentType();

  @Nullable com.jetbrains.objc.symbols.OCSymbol resolveToSymbol();
}
