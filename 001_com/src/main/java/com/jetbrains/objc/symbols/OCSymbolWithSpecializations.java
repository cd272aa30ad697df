package com.jetbrains.objc.symbols;

import org.jetbrains.annotations.Nullable;

/**
 * A C++ template symbol: the primary template, or one of its specializations, which carries the
 * template arguments it is specialized for.
 */
public interface OCSymbolWithSpecializations {
  /** The arguments of a specialization; null for the primary template. */
  @Nullable
  Object getTemplateSpecialization();
}
