// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.search;

public abstract class SpecificNameItemProcessor implements PsiFileSystemItemProcessor {
  private final String myName;

  public SpecificNameItemProcessor(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public boolean acceptItem(String name, boolean isDirectory) {
    return myName.equals(name);
  }
}
