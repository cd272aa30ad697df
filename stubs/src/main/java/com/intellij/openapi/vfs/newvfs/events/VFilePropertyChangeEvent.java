// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;
  private final Object myOldValue;
  private final Object myNewValue;

  public VFilePropertyChangeEvent(VirtualFile file, String propertyName, Object oldValue, Object newValue, boolean isFromRefresh) {
    super(isFromRefresh);
    myFile = file;
    myPropertyName = propertyName;
    myOldValue = oldValue;
    myNewValue = newValue;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public String getPropertyName() {
    return myPropertyName;
  }

  public Object getOldValue() {
    return myOldValue;
  }

  public Object getNewValue() {
    return myNewValue;
  }
}
