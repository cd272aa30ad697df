/*
 * Holds wrap and alignment pairs under arbitrary keys for one scope and links it to a parent
 * scope. A null parent is replaced by the shared sentinel, so getParent never returns null.
 * Lookups read only this scope's own map, never the parent's.
 */
package com.jetbrains.objc.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OCWrappingData implements OCWrappingDataBase {

  /**
   * Created on the first non-null put, and stays null while nothing is stored.
   */
  @Nullable private Map<Object, Pair<Wrap, Alignment>> myData;

  @NotNull private final OCWrappingDataBase myParent;

  public OCWrappingData(OCWrappingData parent) {
    myParent = parent != null ? parent : OCWrappingNullParentData.INSTANCE;
  }

  @Override
  public boolean isNull() {
    return false;
  }

  @NotNull
  @Override
  public OCWrappingDataBase getParent() {
    return myParent;
  }

  @Nullable
  @Override
  public Pair<Wrap, Alignment> get(@NotNull Object key) {
    return myData == null ? null : myData.get(key);
  }

  @NotNull
  @Override
  public Pair<Wrap, Alignment> get(@NotNull Object key, @NotNull Computable<Pair<Wrap, Alignment>> provider) {
    // The provider runs only on a miss, and its result is stored through put.
    Pair<Wrap, Alignment> pair = myData == null ? null : myData.get(key);

    if (pair == null) {
      pair = put(key, provider.compute());
    }

    return pair;
  }

  @Nullable
  @Override
  public Pair<Wrap, Alignment> put(@NotNull Object key, @Nullable Pair<Wrap, Alignment> value) {
    if (myData == null) {
      if (value == null) {
        return null;
      }

      myData = new THashMap<Object, Pair<Wrap, Alignment>>();
    }

    // A null value removes the key, and the value passed in is always returned.
    if (value == null) {
      myData.remove(key);
    } else {
      myData.put(key, value);
    }

    return value;
  }
}
