// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.psi.util.PsiModificationTracker;

public class PsiModificationTrackerImpl implements PsiModificationTracker {
  private volatile long myCount;
  private volatile long myOutOfCodeBlockCount;

  public void incCounter() {
    myCount++;
    myOutOfCodeBlockCount++;
  }

  public void incOutOfCodeBlockModificationCounter() {
    myOutOfCodeBlockCount++;
  }

  public long getModificationCount() {
    return myCount;
  }

  public long getOutOfCodeBlockModificationCount() {
    return myOutOfCodeBlockCount;
  }
}
