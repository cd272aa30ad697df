// Stand-in for the IDE platform's class of this name: only the members this project calls.
// What Find Usages searches: here its scope.
package com.intellij.find.findUsages;

import com.intellij.psi.search.SearchScope;

public class FindUsagesOptions {
  public SearchScope searchScope;

  public FindUsagesOptions(SearchScope scope) {
    searchScope = scope;
  }
}
