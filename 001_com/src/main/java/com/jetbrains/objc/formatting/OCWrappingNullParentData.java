/*
 * Sentinel that ends the parent chain, shared through one instance and storing nothing. get yields
 * an empty pair rather than null. The provider form computes anew on every call without caching,
 * and put hands its value back unchanged.
 */
package com.jetbrains.objc.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OCWrappingNullParentData implements OCWrappingDataBase {
  public static final OCWrappingNullParentData INSTANCE = new OCWrappingNullParentData();

  @Override
  public boolean isNull() {
    return true;
  }

  @NotNull
  @Override
  public OCWrappingDataBase getParent() {
    // Returning itself keeps the chain free of nulls, so a walk up the parents ends only by
    // checking isNull.
    return this;
  }

  @Nullable
  @Override
  public Pair<Wrap, Alignment> get(@NotNull Object key) {
    return Pair.empty();
  }

  @NotNull
  @Override
  public Pair<Wrap, Alignment> get(@NotNull Object key, @NotNull Computable<Pair<Wrap, Alignment>> provider) {
    return provider.compute();
  }

  @Nullable
  @Override
  public Pair<Wrap, Alignment> put(@NotNull Object key, @Nullable Pair<Wrap, Alignment> value) {
    return value;
  }
}
