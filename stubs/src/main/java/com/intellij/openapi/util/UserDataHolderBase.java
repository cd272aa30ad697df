// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

import java.util.HashMap;
import java.util.Map;

public class UserDataHolderBase implements UserDataHolder {
  private Map<Key, Object> myUserData;

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return myUserData == null ? null : (T)myUserData.get(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    if (myUserData == null) myUserData = new HashMap<Key, Object>();
    myUserData.put(key, value);
  }
}
