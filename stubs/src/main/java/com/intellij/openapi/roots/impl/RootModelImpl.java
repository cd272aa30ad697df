// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.ModifiableRootModel;

public abstract class RootModelImpl implements ModifiableRootModel {
  public abstract void docommit();
}
