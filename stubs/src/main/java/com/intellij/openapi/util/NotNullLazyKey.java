// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The value is computed from the holder on first request and kept in the holder's user data.
package com.intellij.openapi.util;

import com.intellij.util.NotNullFunction;

public class NotNullLazyKey<T, H extends UserDataHolder> extends Key<T> {
  private final NotNullFunction<H, T> myFunction;

  private NotNullLazyKey(String name, NotNullFunction<H, T> function) {
    super(name);
    myFunction = function;
  }

  public static <T, H extends UserDataHolder> NotNullLazyKey<T, H> create(String name, NotNullFunction<H, T> function) {
    return new NotNullLazyKey<T, H>(name, function);
  }

  public final T getValue(H h) {
    T data = h.getUserData(this);
    if (data != null) return data;
    // computed without holding the holder, which the computation's own locks may wait for; the
    // first value stored wins
    T computed = myFunction.fun(h);
    synchronized (h) {
      data = h.getUserData(this);
      if (data == null) h.putUserData(this, data = computed);
      return data;
    }
  }

  public void set(H h, T value) {
    h.putUserData(this, value);
  }
}
