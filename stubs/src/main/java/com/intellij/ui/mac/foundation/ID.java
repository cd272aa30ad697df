// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An Objective-C object reference, as the native word JNA passes.
package com.intellij.ui.mac.foundation;

import com.sun.jna.NativeLong;

public class ID extends NativeLong {
  public static final ID NIL = new ID(0);

  public ID() {
  }

  public ID(long peer) {
    super(peer);
  }
}
