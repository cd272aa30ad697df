package com.jetbrains.cidr.actions;

import com.intellij.openapi.components.ServiceManager;

/**
 * Whether the editor works in split mode: opening a source or header file opens its counterpart
 * (the .h of a .m and back) beside it. On unless the user turns it off.
 */
public class OCSplitModeService {
  private boolean mySplitMode = true;

  public static OCSplitModeService getInstance() {
    // One shared instance, registered as a service. Callers get it here rather than creating their
    // own.
    return ServiceManager.getService(OCSplitModeService.class);
  }

  public boolean isSplitMode() {
    return mySplitMode;
  }
}
