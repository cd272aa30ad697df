// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.search;

public interface UsageSearchContext {
  short IN_CODE = 0x1;
  short IN_COMMENTS = 0x2;
  short IN_FOREIGN_LANGUAGES = 0x8;
  short IN_STRINGS = 0x10;
}
