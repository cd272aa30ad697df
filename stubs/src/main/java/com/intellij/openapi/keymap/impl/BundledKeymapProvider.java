// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.keymap.impl;

import java.util.List;

public abstract class BundledKeymapProvider {
  public abstract List<String> getKeymapFileNames();
}
