// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.lookup.impl;

import com.intellij.codeInsight.lookup.Lookup;

public abstract class LookupImpl implements Lookup {
  public abstract int getLookupStart();
}
