// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();

  Runnable enableSearch(String option);
}
