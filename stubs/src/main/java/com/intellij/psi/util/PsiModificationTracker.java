// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;

public interface PsiModificationTracker extends ModificationTracker {
  Key OUT_OF_CODE_BLOCK_MODIFICATION_COUNT = Key.create("OUT_OF_CODE_BLOCK_MODIFICATION_COUNT");
  Key MODIFICATION_COUNT = Key.create("MODIFICATION_COUNT");

  /** Counts the changes of the PSI outside the bodies of functions and methods. */
  long getOutOfCodeBlockModificationCount();
}
