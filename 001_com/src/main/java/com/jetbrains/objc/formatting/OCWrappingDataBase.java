/*
 * Common contract for a scope of wrap and alignment pairs and for the sentinel that ends its
 * parent chain. isNull is true only for that sentinel, whose getParent returns itself.
 */
package com.jetbrains.objc.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface OCWrappingDataBase {
  boolean isNull();

  @NotNull
  OCWrappingDataBase getParent();

  @Nullable
  Pair<Wrap, Alignment> get(@NotNull Object key);

  @NotNull
  Pair<Wrap, Alignment> get(@NotNull Object key, @NotNull Computable<Pair<Wrap, Alignment>> provider);

  @Nullable
  Pair<Wrap, Alignment> put(@NotNull Object key, @Nullable Pair<Wrap, Alignment> value);
}
