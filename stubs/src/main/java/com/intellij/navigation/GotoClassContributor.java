// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.navigation;

public interface GotoClassContributor extends ChooseByNameContributor {
  String getQualifiedName(NavigationItem item);

  String getQualifiedNameSeparator();
}
